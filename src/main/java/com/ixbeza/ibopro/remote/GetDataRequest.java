/*
 * Runs one HTTP POST per getResponse call on a fresh thread and delivers the parsed JSON reply,
 * tagged with the id given at construction, to the listener on the main looper. A caller sets the
 * listener, then calls getResponse. The listener field is read only when the answer arrives, so a
 * listener set after the call still receives it.
 */
package com.ixbeza.ibopro.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts a JSON body on a worker thread; the answer, or null on any failure, reaches the
 *  listener on the main thread. */
public class GetDataRequest {

    public interface OnGetResponseListener {
        void OnGetResponseResult(JSONObject result, int requestId);
    }

    private final int id;
    private OnGetResponseListener listener;

    public GetDataRequest(Context context, int id) {
        this.id = id;
    }

    public void setOnGetResponseListener(OnGetResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts its own thread, so two calls in flight may answer in either order; the
     * requestId lets one listener tell them apart.
     */
    public void getResponse(final JSONObject body, final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject result = post(body, url);
            main.post(() -> {
                // A null listener drops the answer silently; a null result means the request
                // failed.
                if (listener != null) listener.OnGetResponseResult(result, id);
            });
        }).start();
    }

    private static JSONObject post(JSONObject body, String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 seconds, so an unreachable server gives null after about 10 s to
            // connect, and a stalled reply after 10 s without data.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as failure, even when a body comes with it, such as
            // a 400 reply.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
            }
            // A reply that is not a JSON object throws JSONException, which the catch below turns
            // into null.
            return new JSONObject(text.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, success or failure, once a connection object exists.
            if (con != null) con.disconnect();
        }
    }
}
