/*
 * Shows a splash screen and, after 1.5 seconds, opens the login screen, unless the device is
 * reported rooted. In that case a dialog that cannot be cancelled offers only to close the app.
 * The check and the delayed start run in onResume, and onPause clears the handler. Leaving the
 * screen therefore cancels the pending navigation, and coming back runs both again.
 */
package net.drarimex.nationalgrid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import net.drarimex.nationalgrid.R;

public class SplashScreenActivity extends AppCompatActivity {

    private Context context;
    /**
     * A single handler lets onPause remove exactly what onResume posted.
     */
    private final Handler handler = new Handler();

    /**
     * Check if rooted; if so, show a dialog that closes the app
     */
    private boolean isDeviceRooted() {
        if (CommonUtils.isRooted(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Root permissions");
            builder.setMessage("You are not allowed to use this application in a rooted device");
            // Back presses and taps outside cannot dismiss the dialog, so Ok, which finishes the
            // activity, is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", (dialog, i) -> finish());
            builder.create().show();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isDeviceRooted()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    // Finishing here keeps back from the login screen from returning to the
                    // splash.
                    finish();
                }
            }, 1500L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }
}
