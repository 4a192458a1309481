/*
 * Shows an Alipay H5 payment page in a full-screen WebView and hands payable links to the Alipay
 * SDK. The page URL arrives as the "url" extra, set either by start2 or by AliPay.startH5Pay. The
 * WebViewClient intercepts every navigation. For http(s) links it asks PayTask for order info, and
 * when there is some it runs h5Pay on a worker thread, then loads the returned URL back into the
 * WebView on the UI thread. Links without order info load normally. Back steps through WebView
 * history, and onDestroy tears the WebView down.
 */
package tv.v51.android.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;

import unnamed.H5PayResult;

public class AliH5PayActivity extends Activity {

    /**
     * Created in onCreate and cleared in onDestroy; the client and back handling both act on it.
     */
    private WebView webView;

    public static void start2(Context context, String url) {
        // Build intent
        Intent intent = new Intent(context, AliH5PayActivity.class);
        // Adds flags to the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a non-Activity context needs NEW_TASK, so the flag is only
        // added when the caller is not already an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        // The key "url" must match the one read back in onCreate.
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url;

        try {
            Bundle bundle = getIntent().getExtras();
            // A launch without extras has no page to show, so the activity closes before any view
            // is built.
            if (bundle == null) {
                finish();
                return;
            }
            url = bundle.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }

        //去除头部
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(
                getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        root.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(root, lp);

        webView = new WebView(getApplicationContext());
        // With weight 1 in the vertical root, the WebView takes all remaining height.
        lp.weight = 1;
        webView.setVisibility(View.VISIBLE);
        root.addView(webView, lp);


        WebSettings webSetting = webView.getSettings();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setSupportMultipleWindows(true);
        // JavaScript and automatic window opening are enabled for the loaded pay page, while saved
        // passwords and file access are turned off.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView's current value; for example a
        // minimum of 8 becomes 16.
        webSetting.setMinimumFontSize(webSetting.getMinimumFontSize() + 8);
        webSetting.setAllowFileAccess(false);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new PayWebViewClient());

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through pages visited inside the WebView, and only closes the
        // activity once there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // Any Throwable from destroy is swallowed so teardown finishes and the field is still
            // nulled, which stops later calls from touching a destroyed view.
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable t) {
                // ignored
            }
            webView = null;
        }
    }

    /**
     * Every navigation in the pay page passes through here, so payable links reach the SDK instead
     * of loading as plain pages.
     */
    private class PayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            //判断 url
            if (url.startsWith("http") || url.startsWith("https")) {
                // pay流程
                final PayTask payTask = new PayTask(AliH5PayActivity.this);
                // Returns order info only when the SDK recognizes the URL as a payable link; for
                // an empty result the URL is loaded as a normal page below.
                String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);

                if (!TextUtils.isEmpty(orderInfo)) {
                    // h5Pay hands back its result only when the payment flow ends, so it runs on
                    // its own thread rather than blocking the UI.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 调用h5pay
                            H5PayResult result = payTask.h5Pay(orderInfo, true);

                            // 处理返回
                            if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                // WebView calls must happen on the UI thread, so loading the
                                // return URL is posted back to it.
                                AliH5PayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(result.getReturnUrl());
                                    }
                                });

                            }
                        }
                    }).start();
                }
                else {
                    view.loadUrl(url);
                }

            }

            // Returning true means the WebView never navigates by itself: http(s) links are either
            // paid or loaded explicitly above, and links of any other scheme are not loaded.
            return true;
        }
    }

}
