/*
 * Restyles an already inflated subscription description page, locating its views by resource name
 * at runtime. `attach` reads localized words, rewrites the title, upgrade text and payment line,
 * and pads the root by the window insets. It then waits for the stage view's first real height
 * before calling `scale`. `scale` derives every text size, horizontal squeeze, spacing and button
 * padding from the ratio of that height to a reference height, so the page keeps its proportions
 * on any screen. Any view whose id is missing is simply skipped.
 */
package com.zentadex.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.TextView;

import com.ixbeza.ibopro.helper.GetSharedInfo;
import com.ixbeza.ibopro.models.WordModels;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Restyles the subscription description page: localized titles and texts,
 * highlighted price/app name, and sizes scaled to the page height.
 */
public final class DpxDescUi {

    /**
     * Opaque ARGB color used for both the bracketed title parts and the filled template tokens.
     */
    private static final int RED = 0xFFF0403F;
    /**
     * At this stage height the scale factor `s` is 1, so each pixel constant in `scale` is used
     * unchanged; at 1466 px every one doubles.
     */
    private static final float REFERENCE_HEIGHT = 733f;
    /**
     * Shared by the price span in `payText` and the line-height formula in `scale`; changing one
     * without the other misplaces the payment lines.
     */
    private static final float PRICE_SCALE = 1.29f;

    private DpxDescUi() {
    }

    /**
     * Any exception here, including from the word model, is swallowed, so a failure can leave the
     * page only partly restyled.
     */
    public static void attach(final View v) {
        try {
            final Context c = v.getContext();
            WordModels w = null;
            try {
                // A failing or null word model falls back to a fresh `WordModels`, so the getters
                // below run on defaults instead of throwing.
                w = GetSharedInfo.getWordModel(c);
            } catch (Throwable ignored) {
            }
            if (w == null) {
                w = new WordModels();
            }

            final TextView title = tv(v, "txt_subscription");
            final TextView sub = tv(v, "dpx_desc_sub");
            final TextView pay = tv(v, "txt_description");
            final TextView macLabel = tv(v, "str_mac_address");
            final TextView mac = tv(v, "txt_mac_address");
            final TextView reload = tv(v, "btn_reload");
            final TextView cancel = tv(v, "btn_cancel");
            final View stage = find(v, "dpx_desc_stage");

            if (title != null) {
                String cur = str(title.getText());
                // The title is replaced only when its current text matches the trial-ended or
                // MAC-expired phrase (trimmed, case-insensitive); otherwise it is kept as plain
                // text.
                String target = same(cur, w.getTrial_ended())
                        ? w.getDpx_trial_title()
                        : (same(cur, w.getTv_mac_expired())
                        ? w.getDpx_expired_title() : null);
                title.setText(target != null ? brackets(target) : cur);
            }
            if (sub != null) {
                sub.setText(w.getDpx_upgrade_text());
            }
            if (pay != null) {
                // Takes the first currency symbol and number from the existing text, e.g. "Pay $
                // 9.99 now" gives "$" and "9.99", joined as "$9.99" with the space dropped.
                Matcher m = Pattern
                        .compile("(€|\\$|£)\\s*([0-9]+(?:[.,][0-9]+)?)")
                        .matcher(str(pay.getText()));
                String tpl = w.getDpx_pay_text();
                // The text is left untouched unless both a price was found and a template exists.
                if (m.find() && tpl != null) {
                    pay.setText(payText(tpl, m.group(1) + m.group(2),
                            appName(c)));
                }
            }
            if (macLabel != null) {
                macLabel.setTypeface(Typeface.DEFAULT);
            }
            if (sub != null) {
                sub.setTypeface(Typeface.DEFAULT);
            }
            if (pay != null) {
                pay.setTypeface(Typeface.DEFAULT);
            }
            // Computed here because `scale` runs later from the pre-draw listener and needs the
            // label state as it was at attach time.
            final boolean openIcon = reload != null
                    && same(str(reload.getText()), w.getOpen_website());

            padByInsets(v);

            // Touch devices: use the "on" button background with white text.
            if (v.isInTouchMode() && reload != null) {
                // A drawable id of 0 means the resource is absent; the background is kept, but the
                // text still turns white.
                int on = c.getResources().getIdentifier(
                        "dpx_desc_btn_on", "drawable", c.getPackageName());
                if (on != 0) {
                    reload.setBackgroundResource(on);
                }
                reload.setTextColor(Color.WHITE);
            }

            // Without a stage there is no height to scale by, so sizes stay as laid out.
            if (stage == null) {
                return;
            }
            // Scale by the stage's actual height once it is laid out.
            stage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        // Last height scaled for; a redraw at the same height does not rescale,
                        // while a later height change does.
                        private int done;

                        @Override
                        public boolean onPreDraw() {
                            int h = stage.getHeight();
                            if (h <= 0 || h == done) {
                                return true;
                            }
                            done = h;
                            scale(c, h, title, sub, pay, macLabel, mac,
                                    reload, cancel, openIcon);
                            // Returning false cancels this frame so it is redrawn with the new
                            // sizes; the listener stays registered.
                            return false;
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /** Pads {@code v} by the system insets so it is not drawn under the navigation bar. */
    static void padByInsets(final View v) {
        v.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View vv,
                                                    WindowInsets in) {
                // Left, right and bottom take the larger of the system-window and stable insets,
                // while top uses only the system-window inset.
                vv.setPadding(
                        Math.max(in.getSystemWindowInsetLeft(),
                                in.getStableInsetLeft()),
                        in.getSystemWindowInsetTop(),
                        Math.max(in.getSystemWindowInsetRight(),
                                in.getStableInsetRight()),
                        Math.max(in.getSystemWindowInsetBottom(),
                                in.getStableInsetBottom()));
                // The insets are returned unconsumed, so child views still receive them.
                return in;
            }
        });
        // Asks for an insets pass now so the padding applies without waiting for a layout change.
        v.requestApplyInsets();
    }

    private static void scale(
            Context c, int h, TextView title, TextView sub, TextView pay,
            TextView macLabel, TextView mac, TextView reload,
            TextView cancel, boolean openIcon) {
        // With h = 1466, s = 2, so the title cap 46.9 becomes 93.8 px.
        float s = h / REFERENCE_HEIGHT;
        float titleMax = 46.9f * s;
        try {
            // Horizontal squeeze so the reference strings span their
            // reference widths.
            float xs = measureScale(title, titleMax, "Your trial day is ended now",
                    670f * s);
            float bodyMax = 27.1f * s;
            float bs = measureScale(sub, bodyMax,
                    "To continue using the app, please upgrade to a paid plan.",
                    742f * s);
            float buttonSize = 23.9f * s;
            // The button squeeze is measured on the cancel button when it exists, otherwise on
            // reload, and the same factor is applied to both.
            float bx = measureScale(cancel != null ? cancel : reload,
                    buttonSize, "OPEN WEBSITE", 179f * s);
            // The squeeze must be set before the `fit` calls, because `fit` copies each view's
            // paint and so measures with this scale X.
            scaleX(title, xs);
            scaleX(sub, bs);
            scaleX(pay, bs);
            scaleX(macLabel, bs);
            scaleX(reload, bx);
            scaleX(cancel, bx);

            // Cap text sizes so the widest line fits the given width.
            float wideMax = 906f * s;
            fit(title, titleMax, wideMax);
            fit(sub, bodyMax, wideMax);
            float macMax = 640f * s;
            fit(macLabel, 24.7f * s, macMax);
            fit(mac, 33.3f * s, macMax);
            // Spread the account number towards the reference width with
            // letter spacing.
            if (mac != null) {
                TextPaint mp = new TextPaint(mac.getPaint());
                mp.setLetterSpacing(0f);
                float mTarget = 308f * s;
                // The probe string is measured without letter spacing, and the shortfall is spread
                // over 16 times the text size; with s = 1, a 260 px probe and a 33.3 px size this
                // gives 48 / 532.8 ≈ 0.09.
                float ls = (mTarget - mp.measureText("b5:d3:be:91:68:27"))
                        / (mac.getTextSize() * 16f);
                // The clamp keeps spacing between 0 and 0.15, so a probe wider than the target
                // never produces negative spacing.
                mac.setLetterSpacing(Math.max(0f, Math.min(0.15f, ls)));
            }
            if (pay != null) {
                float size = 24f * s;
                float fit = fit(pay, size, 650f * s);
                // Extra line spacing so lines sit the reference distance
                // apart, allowing for the enlarged price span.
                Paint.FontMetrics fm = pay.getPaint().getFontMetrics();
                // Ascent is negative, so this is the natural line height with the descent enlarged
                // by the price scale.
                float lineHeight = fm.descent * PRICE_SCALE - fm.ascent;
                float wantedLine = 35f * s;
                // The wanted spacing shrinks in proportion to any reduction `fit` made, and extra
                // spacing is never negative.
                pay.setLineSpacing(Math.max(0f,
                        wantedLine * (fit / size) - lineHeight), 1f);
            }
            if (cancel != null) {
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
                cancel.setPadding(0, 0, 0, 0);
            }
            if (reload != null) {
                reload.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
                reload.setPadding(0, 0, 0, 0);
                Resources r = c.getResources();
                int iconId = r.getIdentifier("ic_dpx_open", "drawable",
                        c.getPackageName());
                // The early return is safe only because the reload block is the last step of
                // `scale`.
                if (!openIcon || iconId == 0) {
                    // A label other than "open website" must not keep an
                    // earlier icon.
                    reload.setCompoundDrawablesRelative(null, null, null, null);
                    return;
                }
                Drawable d = r.getDrawable(iconId);
                int iconSize = Math.round(31f * s);
                int gap = Math.round(30f * s);
                d.setBounds(0, 0, iconSize, iconSize);
                reload.setCompoundDrawablesRelative(d, null, null, null);
                reload.setCompoundDrawablePadding(gap);
                // Center icon and text within the reference button width.
                int span = Math.max(0, (int) Math.floor(
                        (452f * s - (iconSize + gap
                                + reload.getPaint()
                                .measureText(str(reload.getText())
                                        .toUpperCase())))
                                / 2f) - 3);
                reload.setPaddingRelative(span, 0, span, 0);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Horizontal scale that makes {@code probe} at {@code textPx} span
     *  {@code target}, clamped to 0.9..1.2; 1f when there is no view or
     *  width. */
    private static float measureScale(
            TextView tv, float textPx, String probe, float target) {
        if (tv == null) {
            return 1f;
        }
        // Works on a copy with scale X reset to 1, so the view's current squeeze does not affect
        // the measurement.
        TextPaint mp = new TextPaint(tv.getPaint());
        mp.setTextScaleX(1f);
        mp.setTextSize(textPx);
        float w = mp.measureText(probe);
        if (w <= 0f) {
            return 1f;
        }
        // E.g. a target of 670 over a width of 600 gives 1.117, while a width of 500 would give
        // 1.34 and is clamped to 1.2.
        return Math.max(0.90f, Math.min(1.20f, target / w));
    }

    private static void scaleX(TextView tv, float scale) {
        if (tv != null) {
            tv.setTextScaleX(scale);
        }
    }

    /** Shrinks from `size` until the widest line fits `max` (at most 30
     *  steps), never grows past it. Returns the size applied. */
    private static float fit(TextView tv, float size, float max) {
        if (tv == null) {
            return size;
        }
        // A copy is measured so that the view's own paint changes only through the final
        // `setTextSize`.
        TextPaint paint = new TextPaint(tv.getPaint());
        CharSequence text = tv.getText();
        float cur = size;
        for (int i = 0; i < 30; i++) {
            paint.setTextSize(cur);
            if (widest(text, paint) <= max) {
                break;
            }
            cur *= 0.95f;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cur);
        return cur;
    }

    /**
     * Measures each newline-separated line on its own and returns the widest; spans in `text` are
     * passed through to the measurement.
     */
    private static float widest(CharSequence text, TextPaint paint) {
        float w = 0f;
        String s = text.toString();
        int from = 0;
        // Using `<=` still measures the empty piece after a trailing newline, and an empty string
        // yields a single zero-width pass.
        while (from <= s.length()) {
            int nl = s.indexOf('\n', from);
            if (nl < 0) {
                nl = s.length();
            }
            float lw = Layout.getDesiredWidth(text, from, nl, paint);
            if (lw > w) {
                w = lw;
            }
            from = nl + 1;
        }
        return w;
    }

    /** Drops the square brackets and colors the bracketed parts red. */
    private static CharSequence brackets(String s) {
        SpannableStringBuilder b = new SpannableStringBuilder();
        int at = 0;
        while (at < s.length()) {
            int open = s.indexOf('[', at);
            int close = open < 0 ? -1 : s.indexOf(']', open);
            if (open < 0 || close < 0) {
                b.append(s.substring(at));
                break;
            }
            b.append(s.substring(at, open));
            int st = b.length();
            b.append(s.substring(open + 1, close));
            b.setSpan(new ForegroundColorSpan(RED), st, b.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = close + 1;
        }
        return b;
    }

    /** Fills the {price} and {app} tokens of the template in red bold, the
     *  price also enlarged; other text and unknown tokens stay verbatim. */
    private static CharSequence payText(String tpl, String price, String app) {
        SpannableStringBuilder b = new SpannableStringBuilder();
        int at = 0;
        while (at < tpl.length()) {
            int o = tpl.indexOf('{', at);
            int c = o < 0 ? -1 : tpl.indexOf('}', o);
            if (o < 0 || c < 0) {
                b.append(tpl.substring(at));
                break;
            }
            b.append(tpl.substring(at, o));
            String tok = tpl.substring(o + 1, c);
            int st = b.length();
            if ("price".equals(tok)) {
                b.append(price);
                b.setSpan(new RelativeSizeSpan(PRICE_SCALE), st,
                        b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("app".equals(tok)) {
                b.append(app);
            } else {
                // Skips the shared red and bold spans below, so an unknown token stays plain.
                b.append(tpl.substring(o, c + 1));
                at = c + 1;
                continue;
            }
            b.setSpan(new ForegroundColorSpan(RED), st, b.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.setSpan(new StyleSpan(Typeface.BOLD), st, b.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = c + 1;
        }
        return b;
    }

    /**
     * Uses the package's `app_name` string when it can be resolved, otherwise a fixed fallback
     * name.
     */
    private static String appName(Context c) {
        try {
            int id = c.getResources().getIdentifier(
                    "app_name", "string", c.getPackageName());
            if (id != 0) {
                return c.getString(id);
            }
        } catch (Throwable ignored) {
        }
        return "MPlayer Pro";
    }

    private static boolean same(String a, String b) {
        // Null-safe: a null on either side counts as different, so a missing word never matches.
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static String str(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    /**
     * Returns null when the id is unknown or the view is not a `TextView`, so callers only
     * null-check.
     */
    private static TextView tv(View v, String name) {
        View f = find(v, name);
        return f instanceof TextView ? (TextView) f : null;
    }

    /**
     * Resolves the id by name in the app's own package; an id of 0 means no such resource, and the
     * method returns null instead of searching.
     */
    private static View find(View v, String name) {
        Context c = v.getContext();
        int id = c.getResources().getIdentifier(
                name, "id", c.getPackageName());
        return id == 0 ? null : v.findViewById(id);
    }
}
