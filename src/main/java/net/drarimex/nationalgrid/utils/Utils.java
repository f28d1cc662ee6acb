/*
 * Static helpers used across screens: AES encryption of preference values, connectivity checks and
 * toasts, keyboard control, localized labels, date formatting, capitalizing, opening files and
 * returning to login. The encryption pair shares one key built when the class loads. encryptAes
 * writes the format decryptAes reads, and decryptAes returns anything it cannot decrypt unchanged,
 * so plain stored values still read. Date helpers parse with one pattern and format with another,
 * returning the input when parsing fails.
 */
package net.drarimex.nationalgrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.drarimex.nationalgrid.activities.LoginActivity;
import net.drarimex.nationalgrid.ui.ToastCV;

public class Utils {

    /**
     * Built once at class load from the SHA-256 digest of a fixed string, so the 32-byte digest
     * gives an AES-256 key that is the same on every install.
     */
    private static final SecretKeySpec PREFERENCE_KEY = preferenceKey();

    private static SecretKeySpec preferenceKey() {
        try {
            return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("net.drarimex.nationalgrid.preferences".getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new Cipher is built on each call, because Cipher objects hold state and cannot be shared
     * between threads.
     */
    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, PREFERENCE_KEY, new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Encrypt a preference value with AES: a random IV, then the cipher text, in Base64
     */
    public static String encryptAes(String value) {
        if (value == null) {
            return null;
        }
        try {
            // A fresh 16-byte IV, the AES block size, is drawn for each value, so equal inputs
            // encrypt differently. It is stored in front of the cipher text: a 5-byte value pads
            // to 16 bytes, giving 32 bytes and 44 Base64 characters.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypt a preference value written by encryptAes; "" stays "", and a value that was not encrypted is given back as it is
     */
    public static String decryptAes(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            // Any failure here falls to the catch and returns the input as given: input that is
            // not Base64, under 16 bytes, or fails to unpad.
            byte[] all = Base64.decode(value, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            System.arraycopy(all, 0, iv, 0, iv.length);
            // Only the bytes after the 16-byte IV are decrypted.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, iv).doFinal(all, iv.length, all.length - iv.length);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return info != null && info.isConnected();
    }

    public static void showPoorConnectivityToast(Context context) {
        ToastCV.show(context, "No internet connection, please check your network");
    }

    public static void showErrorToast(Context context) {
        ToastCV.show(context, "An error occurred please try again later");
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The chosen language's text of a key, else its English text, else the key
     */
    public static String getLocalizedText(String key, SharedPreferences prefs) {
        // For key "Call": the value stored under "Call", else under "EN:Call", else the text
        // "Call" itself.
        String text = prefs.getString(key, null);
        if (text == null) {
            text = prefs.getString("EN:" + key, key);
        }
        return text;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe; the US
     * locale keeps month and day names in English.
     */
    private static SimpleDateFormat format(String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * A date of the back end, in UTC, shown in this device's time zone
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // 10:00 parsed as UTC shows as 11:00 on a device one hour ahead; an unparsable date is
            // returned as given.
            return format(toPattern, TimeZone.getDefault()).format(format(fromPattern, TimeZone.getTimeZone("UTC")).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * A UTC date from one pattern to another, still in UTC
     */
    public static String convertDateUtc(String date, String fromPattern, String toPattern) {
        try {
            return format(toPattern, TimeZone.getTimeZone("UTC")).format(format(fromPattern, TimeZone.getTimeZone("UTC")).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    public static String formatUtcNow(String pattern) {
        return format(pattern, TimeZone.getTimeZone("UTC")).format(new Date());
    }

    /**
     * Now, as the back end writes its times
     */
    public static String getCurrentTimestamp() {
        // UTC with a space between date and time, unlike the ISO form used for call history.
        return formatUtcNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Upper-cases only the first character, using the default locale; null and "" are returned
        // as given.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Capitalize each word and drop the dots that some locales put after abbreviations
     */
    public static String capitalizeWordStripDots(String text) {
        // text must not be null. Limit -1 keeps empty pieces, so spacing survives: "lun.  3"
        // becomes "Lun  3" with both spaces.
        String[] words = text.replace(".", "").split(" ", -1);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                result.append(' ');
            }
            result.append(capitalizeFirstLetter(words[i]));
        }
        return result.toString();
    }

    public static void openFile(Context context, String filename) {
        File file = new File(filename);
        // Needs a FileProvider declared with authority packageName + ".fileprovider" that covers
        // the file's directory, otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // The read grant lets the receiving app open the content URI; NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // This clears the whole task so back cannot return to the signed-in screens, then finishes
        // the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
