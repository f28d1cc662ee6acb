package net.drarimex.nationalgrid;

import android.os.Bundle;

import net.drarimex.nationalgrid.utils.Utils;

/**
 * A screen behind the login: a user without a saved token is sent to the login screen
 */
public abstract class CheckTokenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.decryptAes(getSharedPreferences("nationalgrid", MODE_PRIVATE).getString("token", "")).isEmpty()) {
            Utils.redirectToLogin(this);
        }
    }
}
