/*
 * Stand-in for Crashlytics' root check (Firebase cannot be had here): a device is rooted when an
 * su binary or Superuser.apk is found in the usual places.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

import java.io.File;

public class CommonUtils {
    private static final String[] ROOT_FILES = {
            "/system/app/Superuser.apk", "/system/xbin/su", "/system/bin/su", "/sbin/su"
    };

    /**
     * Unlike Crashlytics, this check ignores the build's test-keys tag and does not spare
     * emulators.
     */
    public static boolean isRooted(Context context) {
        for (String path : ROOT_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
