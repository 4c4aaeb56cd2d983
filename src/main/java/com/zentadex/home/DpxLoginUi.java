/*
 * Pads the login page's root view by the window insets through DpxDescUi.padByInsets.
 */
package com.zentadex.home;

import android.app.Activity;
import android.view.ViewGroup;

/** The login page's counterpart of {@link DpxDescUi}. */
public final class DpxLoginUi {

    private DpxLoginUi() {
    }

    public static void attach(final Activity activity) {
        // Any failure is swallowed, as in DpxDescUi.
        try {
            // The page root is taken as the first child of the activity's content frame, so this
            // must run after setContentView.
            ViewGroup content = activity.findViewById(android.R.id.content);
            DpxDescUi.padByInsets(content.getChildAt(0));
        } catch (Throwable ignored) {
        }
    }
}
