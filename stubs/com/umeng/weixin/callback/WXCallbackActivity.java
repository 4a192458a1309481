// Stand-in for Umeng's com.umeng.weixin.callback.WXCallbackActivity (no registry serves the Umeng SDK): the base of
// the screen WeChat returns its results to. The app's subclass handles them with the WeChat SDK itself.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
