/*
 * Runs the app end to end in Robolectric. It starts the playlist server unless -Dserver=off,
 * restores saved preferences into the app's data folder, opens the launcher activity and types the
 * login from system properties. It then opens whatever activity was started, printing each page's
 * visible texts and saving a PNG of it. Its login helper is shared by the login tests, which rely
 * on its return value and polling.
 */
package com.ixbeza.ibopro;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.PlaylistServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would: the server stand-in on this machine (unless -Dserver=off),
 * the manifest's launcher activity, the login typed and pressed. Not part of the test run:
 * mvn -q test -Dtest=StartApp -Duser=... -Dpass=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The fixed port 8765 matches the addresses in Constants, so the app reaches this server
        // without repointing.
        HttpServer server = "off".equals(System.getProperty("server")) ? null
                : PlaylistServer.start(8765, Path.of("stubs/accounts.txt"));
        // The device keeps the app's preferences (its MAC among them) from one start to the next.
        Path device = Path.of("target/device-prefs");
        Path prefs = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve("shared_prefs");
        // Copying the saved files in before any activity opens lets the first preferences read see
        // the earlier device id.
        copy(device, prefs);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.ixbeza.ibopro");
            Activity login = show(launch, "login");
            // A missing property gives an empty field, which the login page refuses with its
            // empty-field toast.
            login(login, System.getProperty("user", ""), System.getProperty("pass", ""));
            Intent next = shadowOf(login).getNextStartedActivity();
            // No started activity means the login was refused or failed; the latest toast says
            // why.
            if (next == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                System.out.println("opened: " + next.getComponent().getClassName());
                show(next, "main");
            }
        } finally {
            if (server != null) server.stop(0);
            // Waits for pending apply writes, so the preferences file is complete before it is
            // copied back, even when the run failed.
            QueuedWork.waitToFinish();
            copy(prefs, device);
        }
    }

    /** Types the login, presses the button and lets the answer arrive; true if the loader showed. */
    static boolean login(Activity a, String user, String pass) throws InterruptedException {
        ((TextView) a.findViewById(R.id.dpx_et_username)).setText(user);
        ((TextView) a.findViewById(R.id.dpx_et_password)).setText(pass);
        // The click is handled on this thread, so the loader's state right after it shows whether
        // a request went out.
        a.findViewById(R.id.dpx_btn_login).performClick();
        View loader = a.findViewById(R.id.dpx_loader);
        boolean shown = loader.getVisibility() == View.VISIBLE;
        // Polls up to 500 times at 20 ms, about 10 s, idling the main looper so that the answer
        // posted from the worker thread is delivered. It stops as soon as the loader leaves
        // VISIBLE.
        for (int i = 0; i < 500 && loader.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reports only whether a request was sent, not whether the login succeeded.
        return shown;
    }

    private static void copy(Path from, Path to) throws Exception {
        // A missing source, as on the first run, copies nothing.
        if (!Files.isDirectory(from)) return;
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Same-named files are replaced; files that exist only in the target are left
                // alone.
                Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Brings the activity up, prints its page's texts and saves a picture as target/NAME.png. */
    private static Activity show(Intent intent, String name) throws Exception {
        // The class comes from the intent's component, so the intent must name one, as the launch
        // intent and the login page's start of MainActivity do.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        View root = a.getWindow().getDecorView();
        // Runs queued main-thread work so the page is in its final state before it is printed and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        print(root);
        // The decor view's size follows the w960dp-h540dp qualifiers, and NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/" + name + ".png");
        return a;
    }

    private static void print(View v) {
        // isShown skips texts under hidden parents; an empty text prints its hint instead, marked
        // "(hint)".
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            System.out.println(t.getText().length() > 0 ? t.getText() : "(hint) " + t.getHint());
        }
        if (v instanceof ViewGroup) {
            // Walks depth-first in child order, so the output follows the layout's order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
