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
        HttpServer server = "off".equals(System.getProperty("server")) ? null
                : PlaylistServer.start(8765, Path.of("stubs/accounts.txt"));
        // The device keeps the app's preferences (its MAC among them) from one start to the next.
        Path device = Path.of("target/device-prefs");
        Path prefs = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve("shared_prefs");
        copy(device, prefs);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.ixbeza.ibopro");
            Activity login = show(launch, "login");
            ((TextView) login.findViewById(R.id.dpx_et_username)).setText(System.getProperty("user", ""));
            ((TextView) login.findViewById(R.id.dpx_et_password)).setText(System.getProperty("pass", ""));
            login.findViewById(R.id.dpx_btn_login).performClick();
            View loader = login.findViewById(R.id.dpx_loader);
            for (long end = System.currentTimeMillis() + 15000;
                 loader.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                System.out.println("opened: " + next.getComponent().getClassName());
                show(next, "main");
            }
        } finally {
            if (server != null) server.stop(0);
            QueuedWork.waitToFinish();
            copy(prefs, device);
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) return;
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Brings the activity up, prints its page's texts and saves a picture as target/NAME.png. */
    private static Activity show(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        View root = a.getWindow().getDecorView();
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        print(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/" + name + ".png");
        return a;
    }

    private static void print(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() == null ? "" : "(hint) " + t.getHint();
            if (!text.isEmpty()) System.out.println(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
