/*
 * Loads the app's words by parsing the raw words.json resource with Gson into a WordModels.
 */
package com.ixbeza.ibopro.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.ixbeza.ibopro.R;
import com.ixbeza.ibopro.models.WordModels;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class GetSharedInfo {
    /** The app's words from res/raw/words.json; null when the file yields nothing. */
    public static WordModels getWordModel(Context context) {
        try (Reader in = new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty stream, and any IO or parse error falls to the catch,
            // so callers must handle null, as MainActivity does.
            return new Gson().fromJson(in, WordModels.class);
        } catch (Exception e) {
            return null;
        }
    }
}
