/*
 * Loads a URL into a WebView and keeps navigation inside it. Only when the tag extra is "2" is a
 * white toolbar shown, whose back icon walks the page history and whose share icon opens
 * ShareDialog with the current URL. Setup runs in a fixed order: views and extras, toolbar,
 * WebView settings, then URL normalizing and loading. Lifecycle calls are forwarded to the
 * WebView, and back either goes back in its history or closes the screen.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.share.ShareDialog;

import unnamed.ApiError;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TAG = "tag";

    private WebView webView;
    private ProgressBar progressBar;
    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();
    private ShareDialog shareHelper;
    private String url;

    public static void start(Context context, String url, String tag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TAG, tag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = ViewFinder.findView(this, R.id.webview);
        progressBar = ViewFinder.findView(this, R.id.progress_bar);
        url = getIntent().getStringExtra(EXTRA_URL);

        // The tag extra must be non-null, since equals is called on it directly.
        if (getIntent().getStringExtra(EXTRA_TAG).equals("2")) {
            shareHelper = new ShareDialog(null, null, false);
            titleBarPresenter.setToolbarVisibility(View.VISIBLE);
            titleBarPresenter.setTitle(getString(R.string.mine_shop_tool_box));
            titleBarPresenter.setLeftIconRes(R.drawable.ic_back);
            titleBarPresenter.setRightIconRes(R.drawable.ic_share_grey);
            titleBarPresenter.setToolbarBackgroundColor(Color.WHITE);
            titleBarPresenter.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackOrFinish();
                }
            });
            titleBarPresenter.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share fields are set at click time, so the dialog always gets the URL as
                    // it stood after the scheme prefix was added.
                    shareHelper.setShareTitle("示例工具箱");
                    shareHelper.setShareUrl(url);
                    shareHelper.setShareImageUrl("/Public/Home/images/treasure.jpg");
                    shareHelper.show(WebViewActivity.this);
                }
            });
        } else {
            titleBarPresenter.setToolbarVisibility(View.GONE);
        }
        configureWebView();
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        L.e("url >>> " + url);
        webView.loadUrl(url);

    }


    /**
     * Used by the toolbar back icon: steps back through page history, and closes the screen once
     * there is none.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onPause() {
        // Forwarding pause and resume lets the WebView suspend and restart its work with the
        // activity.
        super.onPause();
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
        // Releases the WebView once the activity itself is torn down.
        webView.destroy();

    }

    public class ShareInfo {
        public String title;
        public String content;
        public String url;
    }

    private ApiCallback<ShareInfo> apiCallback = new ApiCallback<ShareInfo>() {

        @Override
        public void onSuccess(ShareInfo share) {
            String title = share.title;
            String content = share.content;
            String url = share.url;
        }

        @Override
        public void onFailure(ApiError error) {

        }
    };

    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it and sets its progress, so it
            // reappears for every new page.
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
            // Empty or null page titles leave the activity title unchanged.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setLightTouchEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        // Wide viewport is off while overview mode is on, with medium default zoom and pinch zoom
        // allowed.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);

        webView.setBackgroundColor(Color.WHITE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps every followed link inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus on touch when the view lacks it; returning false still lets the
                // WebView handle the touch itself.
                if (!v.hasFocus()) {
                    v.clearFocus();
                    v.requestFocusFromTouch();
                }
                return false;
            }
        });
        webView.requestFocusFromTouch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back in page history while there is one, and otherwise finishes. Back is
        // consumed here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            finish();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
