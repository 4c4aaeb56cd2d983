/*
 * Checks the subscription page after DpxDescUi restyles it: the title and pay texts with their red
 * and relative-size spans, the shared device id, text sizes scaled to the stage height, the reload
 * button's icon and colour, and both buttons' actions. A second test gives DpxDescUi other texts
 * on fresh pages to check its rules.
 */
package com.ixbeza.ibopro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbeza.ibopro.apps.Constants;
import com.zentadex.home.DpxDescUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.ixbeza.ibopro.LoginScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionPageTest {

    /** The parts of the text that carry a red span. */
    static String red(CharSequence text) {
        StringBuilder parts = new StringBuilder();
        if (text instanceof Spanned) {
            Spanned s = (Spanned) text;
            // Every foreground span must have the one red colour, or the assert fails. Each span's
            // text is appended after a '|', so "|ended" means one span over "ended", and "" means
            // no span.
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                assertEquals(0xFFF0403F, span.getForegroundColor());
                parts.append('|').append(s, s.getSpanStart(span), s.getSpanEnd(span));
            }
        }
        return parts.toString();
    }

    @Test
    public void theTrialEndedPageIsRestyledAndItsButtonsWork() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-looper work before the page is read and measured.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = a.findViewById(R.id.txt_subscription);
        assertEquals("Your trial day is ended now", title.getText().toString());
        assertEquals("|ended", red(title.getText()));
        assertEquals("To continue using the app, please upgrade to a paid plan.", text(a, R.id.dpx_desc_sub));
        Spanned pay = (Spanned) ((TextView) a.findViewById(R.id.txt_description)).getText();
        assertEquals("Pay only $7.99 a year to keep using MPlayer Pro\non this device.", pay.toString());
        assertEquals("|$7.99|MPlayer Pro", red(pay));
        // The size span must start at index 9, the "$" of "$7.99" right after "Pay only ".
        assertEquals(9, pay.getSpanStart(pay.getSpans(0, pay.length(), RelativeSizeSpan.class)[0]));
        // The page shows the same id that is stored in the preferences.
        assertEquals(text(a, R.id.txt_mac_address), a.getSharedPreferences("ibopro", 0).getString("mac_address", ""));

        // Sizes are checked relative to the stage height over 733, so the test holds at any screen
        // size; a stage 366.5 px high gives s = 0.5 and buttons of about 11.95 px.
        float s = a.findViewById(R.id.dpx_desc_stage).getHeight() / 733f;
        TextView reload = a.findViewById(R.id.btn_reload);
        assertEquals(23.9f * s, reload.getTextSize(), 0.01f);
        assertEquals(23.9f * s, ((TextView) a.findViewById(R.id.btn_cancel)).getTextSize(), 0.01f);
        // The title may shrink below its scaled full size to fit, but it must stay above 20 scaled
        // units.
        assertTrue(title.getTextSize() <= 46.9f * s + 0.01f && title.getTextSize() > 20f * s);
        assertNotNull(reload.getCompoundDrawablesRelative()[0]);
        assertEquals(0xFFFFFFFF, reload.getCurrentTextColor());

        reload.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Constants.activation_url, web.getDataString());
        // Cancel runs finishAffinity, which leaves the activity finishing.
        a.findViewById(R.id.btn_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void titleAndPayTextFollowTheirRules() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case gives a title, a pay text and the expected join of title, its red parts, pay
        // text and its red parts. In the first, " mac ADDRESS expired " becomes the expired
        // sentence with "expired" red, and the first price "€ 5,50" loses its space in the pay
        // sentence. In the second, nothing matches, so both texts stay as given and the empty red
        // parts leave double spaces.
        String[][] cases = { // title, pay text -> title and pay text, each with its red parts
                {"  mac ADDRESS expired ", "Now € 5,50 or $ 9", "Your mac address is expired now |expired "
                        + "Pay only €5,50 a year to keep using MPlayer Pro\non this device. |€5,50|MPlayer Pro"},
                {"Trial", "Free for now", "Trial  Free for now "}};
        for (String[] c : cases) {
            // Each case inflates a fresh page, detached from the activity, so no spans carry over
            // from an earlier case.
            View page = LayoutInflater.from(a).inflate(R.layout.activity_main, null);
            TextView title = page.findViewById(R.id.txt_subscription), pay = page.findViewById(R.id.txt_description);
            title.setText(c[0]);
            pay.setText(c[1]);
            DpxDescUi.attach(page);
            assertEquals(c[2], title.getText() + " " + red(title.getText()) + " " + pay.getText() + " " + red(pay.getText()));
        }
    }
}
