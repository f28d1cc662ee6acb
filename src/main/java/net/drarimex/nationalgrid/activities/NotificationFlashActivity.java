/*
 * Shows a FLASH push notification, putting its title in the action bar and its message in the
 * body, read from the "content" and "title" extras that MainActivity's FLASH case puts on the
 * launch intent.
 */
package net.drarimex.nationalgrid.activities;

import android.os.Bundle;
import android.widget.TextView;

import net.drarimex.nationalgrid.ActionBarActivity;
import net.drarimex.nationalgrid.R;

public class NotificationFlashActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_flash);

        Bundle notification = this.getIntent().getExtras();
        String content = notification.getString("content");
        String title = notification.getString("title");

        // Set title
        TextView textTopBar = getSupportActionBar().getCustomView().findViewById(R.id.labelTopBar);
        textTopBar.setText(title);
        TextView textContent = findViewById(R.id.scrollview_content);
        textContent.setText(content);

    }
}
