/*
 * Puts an activity's window into sticky immersive full screen.
 */
package com.ixbeza.ibopro.utils;

import android.app.Activity;
import android.view.View;

public class Utils {
    /** Full screen: status and navigation bars hidden, immersive. */
    public static void FullScreenCall(Activity activity) {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again. The
        // LAYOUT flags let the content lay out behind the bars, so the page does not jump when
        // they show.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
