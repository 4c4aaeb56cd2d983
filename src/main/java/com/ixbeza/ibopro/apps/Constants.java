/*
 * Holds the server addresses as mutable statics, so tests can point second_create_url at a server
 * on a chosen port before a login.
 */
package com.ixbeza.ibopro.apps;

public class Constants {
    /** The app server's create-playlist endpoint: the stand-in in stubs/ on this machine. */
    public static String second_create_url = "http://localhost:8765/create_playlist";
    /** The activation website, where a device's plan is bought (btn_reload opens it). */
    public static String activation_url = "http://localhost:8765/activate";
}
