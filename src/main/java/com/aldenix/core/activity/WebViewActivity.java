/*
 * Shows a web page whose address comes from the "url" extra of the launching intent, in a WebView
 * with JavaScript, DOM storage, geolocation and pinch zoom turned on. onCreate finds the views,
 * configures the WebView and then loads the page. The anonymous client shows the progress bar when
 * a page starts loading and hides it when loading finishes or fails. The back button steps back
 * through the WebView history and closes the activity once there is nothing left to go back to.
 * The lifecycle callbacks pass pause, resume and stop on to the WebView, and check it for null
 * because it is only looked up when an intent is present.
 */
package com.aldenix.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aldenix.core.R;

public class WebViewActivity extends AppCompatActivity {
    private WebView mWebView;
    private ImageButton llBack;
    private ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_activity);
        llBack = (ImageButton) findViewById(R.id.llBack);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Intent intent = getIntent();
        if (intent != null) {
            // The WebView is assigned only on this branch, so mWebView stays null when there is no
            // intent.
            mWebView = (WebView) findViewById(R.id.webView1);
            configureWebView();
            // getStringExtra returns null when the intent has no "url" extra.
            String mPageUrl = intent.getStringExtra("url");
            mWebView.loadUrl(mPageUrl);

        } else {
            Toast.makeText(this, "some error happned", Toast.LENGTH_LONG).show();
        }

        // The click is handled by backButtonClick, which uses mWebView.
        llBack.setOnClickListener(v -> backButtonClick());
    }

    private void configureWebView() {
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // Pinch-to-zoom stays on from the two lines above, while the on-screen zoom buttons are
        // hidden.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        // With wide viewport off, the page is laid out at the width of the view rather than at a
        // wider desktop-style viewport.
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Extending SSLTolerantWebViewClient keeps its certificate-error handling while these
        // overrides drive the progress bar.
        mWebView.setWebViewClient(new SSLTolerantWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (mWebView.canGoBack()) {
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                progressBar.setVisibility(View.GONE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the address itself instead of passing it
                // to another app.
                boolean ret = false;

                return ret;
            }

        });
    }

    private class SSLTolerantWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Pages with certificate errors are never loaded
            handler.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            // Loading stops while the activity is not visible, but the page and its history stay
            // in the WebView.
            mWebView.stopLoading();
        }
    }

    public void backButtonClick(){
        // The bar is hidden first; if goBack starts a new load, onPageStarted shows it again.
        progressBar.setVisibility(View.GONE);
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
