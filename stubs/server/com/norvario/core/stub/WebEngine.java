package com.norvario.core.stub;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone's web engine, which Robolectric lacks: a WebView downloads the page it
 * loads, shows the text of its body and tells its WebViewClient the page has finished.
 */
@Implements(WebView.class)
public class WebEngine extends ShadowWebView {
    @RealObject WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Thread(() -> {
            String html;
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)<head>.*</head>", "");
            } catch (Exception e) {
                html = "Web page not available";
            }
            String page = html;
            new Handler(Looper.getMainLooper()).post(() -> {
                TextView text = new TextView(real.getContext());
                text.setText(Html.fromHtml(page, Html.FROM_HTML_MODE_LEGACY));
                real.removeAllViews();
                real.addView(text);
                if (getWebViewClient() != null) getWebViewClient().onPageFinished(real, url);
            });
        }).start();
    }

    /** Placed in its frame as any view (the engine places itself). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Shadow.directlyOn(real, View.class, "setFrame", ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
    }
}
