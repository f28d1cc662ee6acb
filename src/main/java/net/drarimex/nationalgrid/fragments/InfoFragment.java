/*
 * Shows an info page in a web view under a localized title and description. The page URL carries
 * the user's decrypted email and token, the organization and the location as query parameters.
 * onViewCreated reads preferences, binds views and then calls setupWebView. setupWebView
 * configures the web view, opens a progress dialog and loads the page. The dialog is dismissed
 * when the page finishes loading.
 */
package net.drarimex.nationalgrid.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.ui.customviews.CustomWebView;
import net.drarimex.nationalgrid.utils.Utils;

public class InfoFragment extends Fragment {

    private SharedPreferences preferences;

    private CustomWebView webView;

    private TextView titleView;
    private TextView descriptionView;

    /**
     * Shown in setupWebView just before the load, and dismissed by the client's onPageFinished.
     */
    private ProgressDialog loadingDialog;

    private void setupWebView() {
        // The page's scripts need JavaScript and DOM storage. Overview mode and a wide viewport
        // scale the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // An indeterminate dialog with an empty title and message, created before loadUrl so that
        // onPageFinished finds it set.
        loadingDialog = ProgressDialog.show(getContext(), "", "", true);

        String email = Utils.decryptAes(preferences.getString("email", ""));
        String token = Utils.decryptAes(preferences.getString("token", ""));
        String location = Utils.decryptAes(preferences.getString("location", ""));
        String url = "https://www.helpportal.example/views/out/index.html?page=info"
                + "&userMail=" + Uri.encode(email)
                + "&token=" + Uri.encode(token)
                + "&organization=" + Uri.encode(App.instance.company)
                + "&location=" + Uri.encode(location);
        webView.loadUrl(url);
    }

    private void clearLightStatusBar() {
        int flags = getActivity().getWindow().getDecorView()
                .getSystemUiVisibility();
        // Only the light-status-bar bit is cleared, and the other UI flags are kept.
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearLightStatusBar();
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = getActivity().getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
        bindViews(view);
        // This must follow bindViews and the preferences assignment, because setupWebView reads
        // both webView and preferences.
        setupWebView();
    }

    private void bindViews(View view) {
        webView = view.findViewById(R.id.wb_info);

        titleView = view.findViewById(R.id.tv_info_title);
        titleView.setText(Utils.getLocalizedText("Info", preferences));

        descriptionView = view.findViewById(R.id.tv_info_description);
        descriptionView.setText(Utils.getLocalizedText("Multiplehelpchannelsatfingertips", preferences));
    }

}
