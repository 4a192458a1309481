/*
 * Opens a URL passed in through the Intent inside a WebView that has JavaScript turned on. Links
 * stay inside the same view. A ProgressChromeClient drives a progress bar and copies the page
 * title to the activity. The lifecycle callbacks pass pause, resume and destroy on to the WebView.
 * initWebView must run before the first loadUrl.
 */
package tv.v51.android.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;

import unnamed.ViewFinder;

public class CommonWebViewActivity extends BaseActivity {

    private static final String KEY_URL = "url";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Extra key KEY_URL carries the page address; NEW_TASK is added when context is not an
     * Activity, which Android needs for such starts.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(KEY_URL, url);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = ViewFinder.find(this, R.id.webview);
        progressBar = ViewFinder.find(this, R.id.progress_bar);

        String actionUrl = getIntent().getStringExtra(KEY_URL);

        // Settings and clients are applied before loadUrl so the first page load already uses
        // them.
        initWebView();
        webView.loadUrl(actionUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity pause to the WebView so it can pause its own work while the screen
        // is hidden.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources; the view is not used after this point.
        webView.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setLightTouchEnabled(false);
        settings.setNeedInitialFocus(false);

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // Wide viewport is off while overview mode is on, so the page is laid out at the screen
        // width and not at a wider virtual width.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);

        webView.setBackgroundColor(Color.WHITE);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new ProgressChromeClient());
        // Returning true after loading the URL in the same view keeps link clicks in this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Returning false leaves the touch event to the WebView, so scrolling and clicks still
        // work; the listener only asks for focus when the view lacks it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!view.hasFocus()) {
                    view.clearFocus();
                    view.requestFocusFromTouch();
                }
                return false;
            }
        });
        webView.requestFocusFromTouch();
    }

    private final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 100 the bar is hidden; any lower value shows it again, so a new navigation brings
            // the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are skipped, so the activity keeps its last non-empty title.
            if (!TextUtils.isEmpty(title)) {
                CommonWebViewActivity.this.setTitle(title);
            }
        }
    }
}
