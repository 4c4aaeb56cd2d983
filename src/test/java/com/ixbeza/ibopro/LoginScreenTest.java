/*
 * Checks the login page as it opens: its words, a device id in MAC form that stays the same across
 * activities, the full-screen flag and the inset padding. Also checks that an empty or blank field
 * is refused before any request is sent.
 */
package com.ixbeza.ibopro;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.ixbeza.ibopro.activities.DpxLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * SubscriptionPageTest also uses this through a static import.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFullScreenWithTheWordsTheSavedMacAndInsetPadding() {
        Activity a = Robolectric.buildActivity(DpxLoginActivity.class).setup().get();
        assertEquals("Log in to your playlist", text(a, R.id.dpx_txt_title));
        assertEquals("LOGIN", text(a, R.id.dpx_btn_login));
        assertEquals("Enter the user name and password that your provider gave you.",
                text(a, R.id.dpx_txt_more_info));
        assertEquals("User name", ((TextView) a.findViewById(R.id.dpx_et_username)).getHint());
        assertEquals("Password", ((TextView) a.findViewById(R.id.dpx_et_password)).getHint());
        String mac = text(a, R.id.dpx_txt_mac);
        // Six lowercase hex pairs joined by colons, the form PreferenceHelper writes.
        assertTrue(mac, mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        // A second activity must read the stored id rather than make a new one.
        assertEquals(mac, text(Robolectric.buildActivity(DpxLoginActivity.class).setup().get(),
                R.id.dpx_txt_mac));
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // Sides and bottom take the larger of system-window and stable insets, the top the former.
        View page = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        page.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(1, 2, 30, 4))
                .setStableInsets(Insets.of(10, 20, 3, 40)).build());
        // With system-window insets (1,2,30,4) and stable insets (10,20,3,40): left max(1,10)=10,
        // top 2 from the system window alone, right max(30,3)=30, bottom max(4,40)=40.
        assertEquals("10 2 30 40", page.getPaddingLeft() + " " + page.getPaddingTop() + " "
                + page.getPaddingRight() + " " + page.getPaddingBottom());
    }

    @Test
    public void anEmptyFieldGivesTheEmptyToastAndSendsNothing() throws Exception {
        Activity a = Robolectric.buildActivity(DpxLoginActivity.class).setup().get();
        // The second case's password is two spaces, so blank input must count as empty too.
        for (String[] login : new String[][]{{"", "demo123"}, {"demo", "  "}}) {
            // false means the loader never showed, so no request was sent.
            assertFalse(StartApp.login(a, login[0], login[1]));
            assertEquals("Please enter your user name and password.", ShadowToast.getTextOfLatestToast());
        }
    }
}
