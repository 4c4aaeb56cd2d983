/*
 * Tests the login round trip against PlaylistServer on a free port. A good login stores the
 * returned playlist position and opens MainActivity; refused or failed logins show a toast and
 * open nothing. The create-playlist address is repointed at that port before each test, and the
 * server is stopped after it.
 */
package com.ixbeza.ibopro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixbeza.ibopro.activities.DpxLoginActivity;
import com.ixbeza.ibopro.apps.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import stubs.PlaylistServer;

import static com.ixbeza.ibopro.StartApp.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = PlaylistServer.start(0, Path.of("stubs/accounts.txt"));
        Constants.second_create_url = "http://localhost:" + server.getAddress().getPort() + "/create_playlist";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aGoodLoginSavesTheReturnedPositionAndOpensMain() throws Exception {
        // Both activities share one preferences file and so one device id. The test expects
        // alice's login to add the first entry to the server's list for that id, which puts demo's
        // entry at index 1.
        login(Robolectric.buildActivity(DpxLoginActivity.class).setup().get(), "alice", "wonderland");
        Activity a = Robolectric.buildActivity(DpxLoginActivity.class).setup().get();
        assertTrue(login(a, "demo", "demo123"));
        assertEquals(1, a.getSharedPreferences("ibopro", Context.MODE_PRIVATE)
                .getInt("playlist_position", -1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is expected on the intent, so MainActivity starts with the login page removed
        // from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRefusedLoginShowsItsToastAndTheButtonSendsAgain() throws Exception {
        Activity a = Robolectric.buildActivity(DpxLoginActivity.class).setup().get();
        assertTrue(login(a, "bob", "builder"));
        // The loader must be hidden again after a refusal, not only after success.
        assertEquals(View.GONE, a.findViewById(R.id.dpx_loader).getVisibility());
        assertEquals("Your account has expired.", ShadowToast.getTextOfLatestToast());
        assertTrue(login(a, "demo", "wrong"));
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        // Nulling the field after stopping keeps stopServer from stopping the server twice; the
        // next login then cannot connect and gets the connection toast.
        server.stop(0);
        server = null;
        login(a, "demo", "demo123");
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // No refusal or failure may start an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
