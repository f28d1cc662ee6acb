/*
 * Shows a self-help web page under a localized title and description, and lets the host route back
 * presses into the page's history. onViewCreated reads preferences, binds views and configures the
 * web view, which also opens a progress dialog. It then loads a URL built from the decrypted email
 * and token and a fixed English language code. The dialog is dismissed when the page finishes
 * loading.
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

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.utils.Utils;

public class SelfHelpFragment
        extends Fragment {

    private SharedPreferences preferences;

    private WebView webView;

    private ProgressDialog loadingDialog;

    private void setupWebView() {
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
        // The dialog opens before the URL is loaded in onViewCreated, so onPageFinished always has
        // one to dismiss.
        loadingDialog = ProgressDialog.show(getContext(), "", "", true);
    }

    private void clearLightStatusBar() {
        int flags = getActivity().getWindow().getDecorView()
                .getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static SelfHelpFragment newInstance() {
        return new SelfHelpFragment();
    }

    /**
     * Returns true after moving the web view back one page. It returns false when the view has no
     * earlier page, leaving the back press unhandled here.
     */
    public boolean handleBackPressed() {
        boolean handled = false;
        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearLightStatusBar();
        return inflater.inflate(R.layout.fragment_self_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = getActivity().getSharedPreferences("nationalgrid", Context.MODE_PRIVATE);
        bindViews(view);
        setupWebView();
        // The language is fixed to EN and does not come from the stored "lang" preference; email
        // and token are decrypted, then URL-encoded.
        String url = "https://us4.servicedesk.example/servicenow/views/customer/helpself/"
                + "?email=" + Uri.encode(Utils.decryptAes(preferences.getString("email", "")))
                + "&token=" + Uri.encode(Utils.decryptAes(preferences.getString("token", "")))
                + "&lng=EN";
        webView.loadUrl(url);
    }

    private void bindViews(View view) {
        // The title and description views are used only here, so only the web view is kept in a
        // field.
        TextView titleView = view.findViewById(R.id.tv_selfhelp_title);
        titleView.setText(Utils.getLocalizedText("Self-Help", preferences));

        TextView descriptionView = view.findViewById(R.id.tv_selfhelp_description);
        descriptionView.setText(Utils.getLocalizedText("Multiplehelpchannelsatfingertips", preferences));

        webView = view.findViewById(R.id.wv_selfhelp);
    }

}
