package net.drarimex.nationalgrid;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * An activity whose action bar shows the custom view that holds labelTopBar
 */
public abstract class ActionBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar);
    }
}
