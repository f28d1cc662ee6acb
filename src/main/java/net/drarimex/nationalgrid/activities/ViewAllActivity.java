/*
 * Shows the user's tickets in a web view and logs the visit to the server. The page is loaded from
 * a helpdesk page, with the stored email and token passed as query parameters. onCreate loads
 * preferences first, because initViews, loadTickets and logTicketView all read from them. A
 * progress dialog covers loading until a page finishes. Links stay inside the web view, and back
 * steps through its history before returning to the main screen.
 */
package net.drarimex.nationalgrid.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.CheckTokenActivity;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.customviews.CustomWebView;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ViewAllActivity extends CheckTokenActivity {

    private CustomWebView webView;
    private ProgressDialog progressDialog;
    private TextView toolbarTitle;
    private SharedPreferences prefs;

    /**
     * Sends a "Ticket Status" action log with the stored user details, device model, OS and app
     * version; success and failure are both ignored.
     */
    private void logTicketView() {

        RestClient rc = new RestClient();
        rc.getApiService().addLogActions("AddLogActions", "", Utils.decryptAes(prefs.getString("email", "")), App.instance.deviceId, Utils.decryptAes(prefs.getString("location", "")), Utils.decryptAes(prefs.getString("token", "")),
                Utils.decryptAes(prefs.getString("phoneNumber", "")), "Ticket Status", App.instance.appVersion, App.instance.deviceModel, App.instance.osVersion, new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {

                    }

                    @Override
                    public void failure(final RetrofitError error) {
                    }
                });
    }

    /**
     * Init views
     */
    private void initViews() {
        this.webView = findViewById(R.id.wb_view_all);
        this.toolbarTitle = findViewById(R.id.toolbar_title);
        // Needs prefs already set, since the localized title is read from preferences.
        this.toolbarTitle.setText(Utils.getLocalizedText("Status", prefs));
    }

    /**
     * Load a WebView with all tickets
     */
    private void loadTickets() {
        progressDialog = ProgressDialog.show(ViewAllActivity.this, "", "", true);
        // Both values are decrypted and then URL-encoded, so characters such as '&' or '=' in the
        // token do not break the query.
        String url = "https://helpdesk.example/servicenow/views/portal/listTickets.html?user=" + Uri.encode(Utils.decryptAes(prefs.getString("email", ""))) + "&token=" + Uri.encode(Utils.decryptAes(prefs.getString("token", "")));
        this.webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Runs after each page load, including later navigation, and hides the dialog shown
            // before the first load.
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
            }
            // Loads every followed link in this same view and returns true, so navigation never
            // leaves the app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        this.webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the view first; at the first page it starts
        // MainActivity and finishes this screen.
        if(this.webView.canGoBack())
            this.webView.goBack();
        else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Clears the light status bar flag and translucency, and sets the primary colour on API 21 and
     * up, where setStatusBarColor exists.
     */
    private void setupStatusBar() {
        int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // remove the flag
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all);
        this.prefs = this.getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
        setupStatusBar();
        initViews();
        loadTickets();
        logTicketView();
    }
}
