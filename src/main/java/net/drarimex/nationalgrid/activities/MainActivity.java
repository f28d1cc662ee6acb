/*
 * Hosts the app's four bottom-navigation screens and acts on any push notification that is still
 * pending. On create it fetches the Firebase instance token and posts it to the server, runs the
 * notification App.instance holds, then shows the first menu item's screen. Each tab selection
 * builds a fresh fragment, sends a screen-view log call, and swaps the fragment into home_content.
 * The FILE notification may stop to ask for storage permission; the permission callback then
 * reruns handleNotification, which finds the same notification still pending because it is cleared
 * only at the end.
 */
package net.drarimex.nationalgrid.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.fragments.ContactFragment;
import net.drarimex.nationalgrid.fragments.InfoFragment;
import net.drarimex.nationalgrid.fragments.SelfHelpFragment;
import net.drarimex.nationalgrid.fragments.SettingsFragment;
import net.drarimex.nationalgrid.notification.PushNotification;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.ToastCV;
import net.drarimex.nationalgrid.utils.FileDownloader;
import net.drarimex.nationalgrid.utils.Log;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends CheckTokenActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * The fragment last placed in home_content; onBackPressed reads its type to decide what Back
     * does. An unknown menu id leaves it unchanged.
     */
    private Fragment currentFragment;
    private BottomNavigationView bottomNavigationBar;

    /**
     * 处理点击push通知的请求
     */
    private void handleNotification() {
        // The pending notification lives on App.instance, so a second call (from the permission
        // callback) sees the same one until it is set to null below.
        PushNotification notification = App.instance.getPushNotification();
        if (notification != null) {
            switch (String.valueOf(notification.getMsgType())) {
                case "FLASH":
                    Intent flashIntent = new Intent(this, NotificationFlashActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", notification.getMsg());
                    bundle.putString("title", notification.getTitle());
                    flashIntent.putExtras(bundle);
                    startActivity(flashIntent);
                    break;
                case "HTML": {
                    Intent webViewIntent = new Intent(this, WebViewActivity.class);
                    webViewIntent.putExtra("screenname", notification.getTitle());
                    // When the url is null or empty the message body is passed as the link
                    // instead, e.g. url "" with msg "<p>Hi</p>" sends link "<p>Hi</p>".
                    if (notification.getUrl() != null && !notification.getUrl().isEmpty()) {
                        webViewIntent.putExtra("link", notification.getUrl());
                    } else {
                        webViewIntent.putExtra("link", notification.getMsg());
                    }
                    webViewIntent.putExtra("raw", "1");
                    webViewIntent.putExtra("notification", true);
                    startActivity(webViewIntent);
                    break;
                }
                case "URL":
                    Intent webViewIntent = new Intent(this, WebViewActivity.class);
                    webViewIntent.putExtra("screenname", notification.getTitle());
                    webViewIntent.putExtra("link", notification.getUrl());
                    webViewIntent.putExtra("notification", true);
                    startActivity(webViewIntent);
                    break;
                case "FILE":
                    // Marshmallow+ Permission APIs
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                        // didn't grant this permission
                        return;
                    }
                    final SharedPreferences sharedPreferences = getSharedPreferences("nationalgrid", MODE_PRIVATE);
                    // Download document
                    ToastCV.show(this, Utils.getLocalizedText("Documentisloading", sharedPreferences));
                    // The download runs asynchronously after the loading toast. The callback gets
                    // a null filename on failure and shows the localized error; otherwise it opens
                    // the saved file.
                    new FileDownloader().download(notification.getUrl(), new FileDownloader.OnResultCallback() {
                        @Override
                        public void onResult(String filename) {
                            if (filename == null) {
                                ToastCV.show(MainActivity.this, Utils.getLocalizedText("Anerroroccurredpleasetryagainlater", sharedPreferences));
                            } else {
                                Utils.openFile(MainActivity.this, filename);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // Reached for every type, including unknown ones in default, so a notification is
            // handled at most once; only the FILE permission request returns before this.
            App.instance.setPushNotification(null);
        }
    }

    /**
     * Must run before anything touches bottomNavigationBar; onCreate calls it before selecting the
     * first item, and onBackPressed relies on the field.
     */
    private void setupBottomNavigation() {
        bottomNavigationBar = findViewById(R.id.bottomNavigationBar);
        bottomNavigationBar.setOnNavigationItemSelectedListener(this);
    }

    /**
     * 设备注册Push Token
     */
    private void registerPushToken() {
        // push token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.d("FCM", "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                sendPushToken(token);
                Log.d("FCM", "FCM Token: " + token);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back on the Contact tab closes the activity; on Self-Help the fragment may consume it
        // first; on any other tab it returns to Contact. setSelectedItemId notifies the listener,
        // so onNavigationItemSelected swaps the fragment and sends the log call.
        if (currentFragment instanceof ContactFragment) {
            finish();
        } else if ((currentFragment instanceof SelfHelpFragment && ((SelfHelpFragment) currentFragment).handleBackPressed())) {
            // the Self-Help fragment handled the back press itself
        } else {
            bottomNavigationBar.setSelectedItemId(R.id.navigation_contact);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Runs on every creation, so the server gets the current token each time the activity
        // starts.
        registerPushToken();

        // Runs before the navigation is set up; any activity it starts opens on top of this one.
        handleNotification();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        setupBottomNavigation();

        // Select first item from menu
        MenuItem item = bottomNavigationBar.getMenu().getItem(0);
        onNavigationItemSelected(item);
        item.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 200) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0].contentEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handleNotification();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Stays empty for an unrecognised item id, and the log call then sends an empty screen
        // name.
        String screenName = "";

        SharedPreferences sharedPreferences = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.navigation_contact:
                screenName = "Contact";
                currentFragment = ContactFragment.newInstance();
                break;

            case R.id.navigation_selfhelp:
                screenName = "Self-Help";
                currentFragment = SelfHelpFragment.newInstance();
                break;

            case R.id.navigation_info:
                screenName = "Info";
                currentFragment = InfoFragment.newInstance();
                break;

            case R.id.navigation_settings:
                screenName = "Settings";
                currentFragment = SettingsFragment.newInstance();
                break;

            default:
                break;
        }

        // Screen-view log call with the stored email, location, session token and phone number,
        // each passed through Utils.decryptAes, plus device details from App.instance. Both
        // callbacks are empty, so the result never affects navigation.
        new RestClient().getApiService().addLogActions("AddLogActions", "", Utils.decryptAes(sharedPreferences.getString("email", "")), App.instance.deviceId, Utils.decryptAes(sharedPreferences.getString("location", "")), Utils.decryptAes(sharedPreferences.getString("token", "")), Utils.decryptAes(sharedPreferences.getString("phoneNumber", "")), screenName, App.instance.deviceModel, App.instance.osVersion, App.instance.appVersion, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // replace drops whatever fragment was in home_content; commit schedules the change rather
        // than running it at once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.home_content, currentFragment);
        transaction.commit();

        // Returning true tells the bar to show this item as selected.
        return true;
    }

    /**
     * 发送PushTokenApi到服务器
     *
     * @param token
     */
    private void sendPushToken(String token) {
        // Sends the FCM token together with the stored email and session token and the platform
        // label "android"; success and failure are only logged.
        Log.d("updatePushToken", "send token to server " + token);

        Callback<Response> cb = new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                Log.d("updatePushToken", "token successfully sent");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("updatePushTokenError", "update push token failed reason : " + error.toString());
            }
        };

        SharedPreferences sharedPreferences = getSharedPreferences("nationalgrid", MODE_PRIVATE);

        new RestClient().getApiService().updatePushToken("UpdatePushToken", Utils.decryptAes(sharedPreferences.getString("email", "")), Utils.decryptAes(sharedPreferences.getString("token", "")), token, "android", cb);
    }
}
