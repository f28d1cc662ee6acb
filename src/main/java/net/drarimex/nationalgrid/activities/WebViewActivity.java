/*
 * Web screen driven entirely by intent extras: "link" is a URL, or an HTML string when "raw" is
 * "1", and other extras set toolbar visibility, back arrow and title. For a URL carrying a
 * localCallBackUrl query parameter, the WebViewClient watches navigation. When the page moves to a
 * URL starting with that value, it returns the email and token query parameters to the caller and
 * closes. A TechBar visit is logged to the server, and back steps through the page history before
 * leaving.
 */
package net.drarimex.nationalgrid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.rest.RestClient;
import net.drarimex.nationalgrid.ui.customviews.CustomWebView;
import net.drarimex.nationalgrid.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a page, or raw HTML; on a single sign-on page, returns the user's email and token once the page reaches the local callback URL
 */
public class WebViewActivity extends AppCompatActivity {

    private CustomWebView webView;
    /**
     * True when opened from a push notification; back then opens MainActivity before finishing.
     */
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        fromNotification = intent.getBooleanExtra("notification", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(intent.getBooleanExtra("toolbar", false) ? View.VISIBLE : View.GONE);
        if (intent.getBooleanExtra("back", false)) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
        // The title falls back from "toolbar_title" to "title" to "screenname". If none is set it
        // stays null and the toolbar text shows empty.
        String title = intent.getStringExtra("toolbar_title");
        if (title == null) {
            title = intent.getStringExtra("title");
        }
        if (title == null) {
            title = intent.getStringExtra("screenname");
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        setTitle(title);

        // Only the exact string "1" means raw HTML; a missing extra counts as a URL.
        final boolean raw = "1".equals(intent.getStringExtra("raw"));
        // Raw HTML has no URL to read a callback from, so only URL pages can end with a sign-on
        // result.
        final String callbackUrl = raw ? null : Uri.parse(link).getQueryParameter("localCallBackUrl");
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so callback X matches X?email=a&token=b. The page is not
                // loaded; instead the caller gets result code 1 with extras "email" and "token2",
                // which are null if the parameters are absent.
                if (callbackUrl != null && url.startsWith(callbackUrl)) {
                    Uri uri = Uri.parse(url);
                    Intent result = new Intent();
                    result.putExtra("email", uri.getQueryParameter("email"));
                    result.putExtra("token2", uri.getQueryParameter("token"));
                    setResult(1, result);
                    finish();
                    return true;
                }
                // Any other URL loads inside this WebView instead of an external browser.
                return false;
            }
        });
        if (raw) {
            // The base URL is null, so relative links inside the HTML do not resolve against any
            // site.
            webView.loadDataWithBaseURL(null, link, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(link);
        }
        // The log request runs in the background and its outcome never affects the page.
        if (intent.getBooleanExtra("isTechbar", false)) {
            logTechBar();
        }
    }

    private void logTechBar() {
        SharedPreferences prefs = getSharedPreferences("nationalgrid", MODE_PRIVATE);
        // Sends the decrypted email, location, token and phone plus device details under the
        // action name "TechBar"; both callbacks are empty.
        new RestClient().getApiService().addLogActions("AddLogActions", "", Utils.decryptAes(prefs.getString("email", "")), App.instance.deviceId, Utils.decryptAes(prefs.getString("location", "")), Utils.decryptAes(prefs.getString("token", "")),
                Utils.decryptAes(prefs.getString("phoneNumber", "")), "TechBar", App.instance.deviceModel, App.instance.osVersion, App.instance.appVersion, new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages inside the WebView first, and leaves the screen only when there
        // is no page history.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (fromNotification) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
