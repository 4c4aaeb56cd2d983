/*
 * Builds the subscription page from the bundled words: the trial-ended title, the device id kept
 * in preferences, a button that opens the activation website and one that finishes the task's
 * activities. It then hands the page root to DpxDescUi, which the tests expect to restyle the
 * texts set just before.
 */
package com.ixbeza.ibopro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.ibopro.apps.Constants;
import com.ixbeza.ibopro.helper.GetSharedInfo;
import com.ixbeza.ibopro.helper.PreferenceHelper;
import com.ixbeza.ibopro.models.WordModels;
import com.ixbeza.ibopro.utils.Utils;
import com.zentadex.home.DpxDescUi;

/**
 * The subscription page, where a device with no paid plan lands after login. This build has no
 * activation service, so no device has a paid plan and the page always shows the trial-ended
 * state.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.FullScreenCall(this);

        // The words file yields null when it is missing, empty or unreadable. An empty WordModels
        // keeps the page up with null texts, which a TextView shows as empty.
        WordModels words = GetSharedInfo.getWordModel(this);
        if (words == null) words = new WordModels();
        ((TextView) findViewById(R.id.txt_subscription)).setText(words.getTrial_ended());
        ((TextView) findViewById(R.id.txt_mac_address))
                .setText(new PreferenceHelper(this).getSharedPreferenceMacAddress());
        TextView reload = findViewById(R.id.btn_reload);
        reload.setText(words.getOpen_website());
        reload.setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.activation_url))));
        // finishAffinity finishes this activity and every activity below it in the task that
        // shares its affinity, so the app closes rather than returning to the login page.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finishAffinity());

        // Runs last, after every text is set, because the tests expect DpxDescUi to restyle the
        // texts already in place (the red "ended" in the title).
        DpxDescUi.attach(findViewById(R.id.dpx_desc_root));
    }
}
