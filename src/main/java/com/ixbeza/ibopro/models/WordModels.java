/*
 * Holds the display texts, one private String per key of words.json. Gson fills the fields by
 * their exact names, underscores included, so a field renamed here no longer matches its key and
 * stays null; a key absent from the file also leaves its field null, and each getter hands that
 * null on unchanged.
 */
package com.ixbeza.ibopro.models;

/** The app's words, read by Gson from res/raw/words.json. */
public class WordModels {
    /**
     * No setters or constructor logic exist, so these values come only from Gson; a WordModels
     * made with new, as MainActivity's fallback, has every text null.
     */
    private String dpx_login_title, dpx_login_button, dpx_more_info, dpx_login_user_hint,
            dpx_login_pass_hint, dpx_login_empty, dpx_login_expired, dpx_login_wrong,
            check_internet, trial_ended, tv_mac_expired, dpx_trial_title, dpx_expired_title,
            dpx_upgrade_text, dpx_pay_text, open_website;

    public String getDpx_login_title() {
        return dpx_login_title;
    }

    public String getDpx_login_button() {
        return dpx_login_button;
    }

    public String getDpx_more_info() {
        return dpx_more_info;
    }

    public String getDpx_login_user_hint() {
        return dpx_login_user_hint;
    }

    public String getDpx_login_pass_hint() {
        return dpx_login_pass_hint;
    }

    public String getDpx_login_empty() {
        return dpx_login_empty;
    }

    public String getDpx_login_expired() {
        return dpx_login_expired;
    }

    public String getDpx_login_wrong() {
        return dpx_login_wrong;
    }

    public String getCheck_internet() {
        return check_internet;
    }

    public String getTrial_ended() {
        return trial_ended;
    }

    public String getTv_mac_expired() {
        return tv_mac_expired;
    }

    public String getDpx_trial_title() {
        return dpx_trial_title;
    }

    public String getDpx_expired_title() {
        return dpx_expired_title;
    }

    public String getDpx_upgrade_text() {
        return dpx_upgrade_text;
    }

    public String getDpx_pay_text() {
        return dpx_pay_text;
    }

    public String getOpen_website() {
        return open_website;
    }
}
