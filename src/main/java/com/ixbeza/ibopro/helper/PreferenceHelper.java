/*
 * Wraps the private "ibopro" preferences file, which holds the device id and the chosen playlist
 * position; every instance reads and writes that same file.
 */
package com.ixbeza.ibopro.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PreferenceHelper {
    private final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("ibopro", Context.MODE_PRIVATE);
    }

    /** This device's id: six random bytes as "xx:xx:xx:xx:xx:xx", made on the first read. */
    public String getSharedPreferenceMacAddress() {
        String mac = prefs.getString("mac_address", null);
        // The id is made only when none is stored and is then kept, so every later read, from this
        // or any other instance, returns the same text.
        if (mac == null) {
            byte[] b = new byte[6];
            new SecureRandom().nextBytes(b);
            StringBuilder s = new StringBuilder();
            for (byte x : b) {
                // The mask turns a negative byte such as -1 into 255, so %02x prints "ff"; the
                // colon goes before every byte but the first.
                s.append(s.length() == 0 ? "" : ":").append(String.format("%02x", x & 0xff));
            }
            mac = s.toString();
            // apply writes to disk later, but the in-memory value is already there for the next
            // read.
            prefs.edit().putString("mac_address", mac).apply();
        }
        return mac;
    }

    public void setSharedPreferencePlaylistPosition(int position) {
        prefs.edit().putInt("playlist_position", position).apply();
    }
}
