/*
 * Shows the page at the "link" arg in a WebView with JavaScript and DOM storage on. The client
 * decides per navigation whether the WebView loads it or the activity opens it. The loading
 * indicator starts before loadUrl and stops in onPageFinished. onBackPressed returns false after
 * stepping back in the page history and true when there is no history left.
 */
package com.norvario.core.features.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

/**
 * Shows the web page at "link"; its web links open in place, other links (mail, phone, ...) in
 * their apps, and Back goes back through the visited pages first.
 */
public class WebviewFragment extends OCVFragment {

    /**
     * Null until the view is inflated; onBackPressed checks for that.
     */
    WebView webView;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.webview_frag;
    }

    @Override
    public void onViewInflated() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Schemes starting with "http" cover http and https; returning false lets the
                // WebView load them itself. A null scheme goes to openLink like any other scheme.
                if (request.getUrl().getScheme() != null && request.getUrl().getScheme().startsWith("http")) return false;
                // Returning true after openLink keeps the WebView on its current page.
                mAct.transactionCoordinator.openLink(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the indicator started before loadUrl; this also runs for pages reached by
                // later links.
                mAct.stopLoading();
            }
        });
        mAct.startLoading();
        webView.loadUrl((String) arguments.get("link"));
    }

    @Override
    public boolean onBackPressed() {
        // False here means Back was used for the page history; true when there is nothing to go
        // back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    public static WebviewFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) { }
}
