/*
 * Builds an m3u_plus playlist URL on host "auto" from the typed username and password, packs it
 * with the stored MAC through Security, and posts it to Constants.second_create_url with
 * GetDataRequest. onCreate must run first, since it resolves the views, loads the localized words
 * and registers the click listener. onClick starts the request, and OnGetResponseResult finishes
 * it; the busy flag and the loader view are the state the two callbacks share.
 */
package com.ixbeza.ibopro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentadex.home.DpxLoginUi;
import com.ixbeza.ibopro.MainActivity;
import com.ixbeza.ibopro.apps.Constants;
import com.ixbeza.ibopro.helper.GetSharedInfo;
import com.ixbeza.ibopro.helper.PreferenceHelper;
import com.ixbeza.ibopro.models.WordModels;
import com.ixbeza.ibopro.remote.GetDataRequest;
import com.ixbeza.ibopro.utils.Security;
import com.ixbeza.ibopro.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Login screen: username/password are sent to the playlist endpoint and, on
 * success, the returned playlist position is stored and MainActivity is opened.
 * Views and resources are looked up by name.
 */
public class DpxLoginActivity extends AppCompatActivity implements
        View.OnClickListener, GetDataRequest.OnGetResponseListener {

    private EditText etUser, etPass;
    private View btnLogin, loader;
    private PreferenceHelper prefs;
    private WordModels words;
    /**
     * Set when a request is sent and cleared only when a response arrives, so clicks made while
     * waiting are ignored.
     */
    private boolean busy;

    private int resId(String name, String type) {
        // getIdentifier returns 0 for an unknown name, and the lookup then yields no view.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private View view(String idName) {
        return findViewById(resId(idName, "id"));
    }

    private void setText(String idName, String value) {
        View v = view(idName);
        // A missing or non-text view is skipped silently, because null fails the instanceof test.
        if (v instanceof TextView) ((TextView) v).setText(value);
    }

    private void toast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId("activity_dpx_login", "layout"));
        Utils.FullScreenCall(this);

        prefs = new PreferenceHelper(this);
        // If reading the stored word model fails or returns null, a new WordModels is used so the
        // getters below still have an object to call on.
        try {
            words = GetSharedInfo.getWordModel(this);
        } catch (Exception e) {
            words = null;
        }
        if (words == null) words = new WordModels();

        etUser = (EditText) view("dpx_et_username");
        etPass = (EditText) view("dpx_et_password");
        btnLogin = view("dpx_btn_login");
        loader = view("dpx_loader");
        // Unlike setText, these views are used without null checks, so the layout must define
        // these ids.
        btnLogin.setOnClickListener(this);
        TextView txtMac = (TextView) view("dpx_txt_mac");
        txtMac.setText(prefs.getSharedPreferenceMacAddress());

        // Apply localized strings.
        setText("dpx_txt_title", words.getDpx_login_title());
        setText("dpx_btn_login", words.getDpx_login_button());
        setText("dpx_txt_more_info", words.getDpx_more_info());
        etUser.setHint(words.getDpx_login_user_hint());
        etPass.setHint(words.getDpx_login_pass_hint());

        DpxLoginUi.attach(this);
    }

    @Override
    public void onClick(View v) {
        if (busy) return;
        String user = etUser.getText().toString().trim();
        String pass = etPass.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty; no request is sent.
        if (user.isEmpty() || pass.isEmpty()) {
            toast(words.getDpx_login_empty());
            return;
        }
        busy = true;
        loader.setVisibility(View.VISIBLE);

        // Build the playlist URL from the credentials and submit it as a playlist entry.
        String user_enc = user;
        String pass_enc = pass;
        try {
            user_enc = URLEncoder.encode(user, "UTF-8");
            pass_enc = URLEncoder.encode(pass, "UTF-8");
        } catch (Exception e) {
        }
        String localUrl = "http://auto/get.php?username=" + user_enc
                + "&password=" + pass_enc + "&type=m3u_plus&output=ts";

        String mac = prefs.getSharedPreferenceMacAddress();
        // A null MAC becomes empty so that toLowerCase can't throw.
        if (mac == null) mac = "";
        String addData = Security.getAddData(mac.toLowerCase(), "auto", "Playlist", localUrl, "general");
        JSONObject obj = Security.getJsonData(addData);
        GetDataRequest request = new GetDataRequest(this, 1000);
        request.setOnGetResponseListener(this);
        request.getResponse(obj, Constants.second_create_url);
    }

    @Override
    public void OnGetResponseResult(JSONObject result, int requestId) {
        // Reset before the result is examined, so any outcome, including null, re-enables the
        // button.
        busy = false;
        loader.setVisibility(View.GONE);

        if (result == null) {
            toast(words.getCheck_internet());
            return;
        }

        // A missing "success" field defaults to 0 and is treated as a failure.
        int success = result.optInt("success", 0);
        if (success == 1) {
            int position = result.optInt("position", 0);
            prefs.setSharedPreferencePlaylistPosition(position);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW_TASK drops this login screen and everything under it, so Back
            // can't return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            String reason = result.optString("reason", "");
            // Only the reason "expired" gets its own message; any other or missing reason shows
            // the wrong-credentials text.
            if ("expired".equals(reason)) {
                toast(words.getDpx_login_expired());
            } else {
                toast(words.getDpx_login_wrong());
            }
        }
    }
}
