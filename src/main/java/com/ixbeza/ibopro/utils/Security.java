/*
 * Builds the login request body in two steps: getAddData serialises a playlist entry to JSON text,
 * and getJsonData wraps that text, Base64-encoded, under a "data" key.
 */
package com.ixbeza.ibopro.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Security {
    /** The playlist entry as a JSON text. */
    public static String getAddData(String mac, String dns, String name, String url, String type) {
        try {
            // In org.json, put with a null value removes the name, so a null argument drops its
            // key from the text instead of failing.
            return new JSONObject().put("mac", mac).put("dns", dns).put("name", name)
                    .put("url", url).put("type", type).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The body that is posted: {"data": the text Base64-encoded}. */
    public static JSONObject getJsonData(String text) {
        JSONObject body = new JSONObject();
        try {
            body.put("data", Base64.encodeToString(
                    text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } catch (JSONException ignored) {
        }
        return body;
    }
}
