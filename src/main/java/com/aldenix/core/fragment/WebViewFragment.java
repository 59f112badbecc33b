/*
 * Shows a web page inside the app. onCreateView inflates the layout, configures the WebView and
 * loads the URL read from the fragment arguments through ActionToWebView. The WebViewClient shows
 * the progress bar when a page starts and hides it on finish or error. The on-screen back button
 * and system back both step back through page history first. Lifecycle callbacks pass pause and
 * resume on to the WebView and destroy it along with the view.
 */
package com.aldenix.core.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.ui.navigation.actions.ActionToWebView;

import java.lang.ref.WeakReference;

/**
 * In-app page for a link, the destination of ActionToWebView: a progress bar while a page loads
 * and a back button that steps back through the page history before leaving.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks and lifecycle methods test
     * them for null before use.
     */
    private WebView webView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_activity, container, false);
        ImageButton llBack = view.findViewById(R.id.llBack);
        progressBar = view.findViewById(R.id.progressBar);
        webView = view.findViewById(R.id.webView1);
        configureWebView();

        // The click listener reaches the fragment only through a weak reference; once the fragment
        // is collected, a click does nothing.
        WeakReference<WebViewFragment> wSelf = new WeakReference<>(this);
        llBack.setOnClickListener(v -> {
            WebViewFragment self = wSelf.get();
            // Leaves through popBack only when goBackInPage found no earlier page to return to.
            if (self != null && !self.goBackInPage()) {
                self.popBack();
            }
        });

        // With no URL in the arguments, the WebView stays blank.
        String url = ActionToWebView.getUrl(getArguments());
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    private void configureWebView() {
        // Scripts run and may use DOM storage but cannot open windows on their own; pinch zoom
        // works without on-screen zoom controls.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload can report failed subresources as well as the main page, and each
                // one hides the bar.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            // Pages with certificate errors are never loaded.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }

    /**
     * System back only steps back in page history; unlike the on-screen button, it never pops the
     * fragment, even on the first page.
     */
    @Override
    public void onBackPressed() {
        goBackInPage();
    }

    /** Goes back a page when the web view can; false when it is on its first page. */
    private boolean goBackInPage() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Loading stops before the WebView is destroyed, and the field is cleared afterwards, so
        // no later lifecycle call touches a destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        webView = null;
        progressBar = null;
        super.onDestroyView();
    }
}
