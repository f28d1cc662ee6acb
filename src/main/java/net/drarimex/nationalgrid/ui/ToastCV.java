/*
 * Shows a message as a long toast; the error toasts in Utils go through here.
 */
package net.drarimex.nationalgrid.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastCV {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
