/*
 * Forwards debug messages unchanged to android.util.Log.d, with or without a throwable.
 */
package net.drarimex.nationalgrid.utils;

/**
 * The app's log
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        android.util.Log.d(tag, message, throwable);
    }
}
