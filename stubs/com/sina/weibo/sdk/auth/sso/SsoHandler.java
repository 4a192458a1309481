// Stand-in for the old Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (no registry serves that API):
// Weibo sign-in. No Weibo app or page can be reached here, so authorize answers, on the main thread, with the
// values that signin.properties (beside this file, on the class path) holds.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        Properties settings = new Properties();
        InputStream in = SsoHandler.class.getResourceAsStream("signin.properties");
        if (in != null) {
            try {
                settings.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("signin.properties", e);
            }
        }
        final Bundle values = new Bundle();
        for (String key : settings.stringPropertyNames()) {
            values.putString(key, settings.getProperty(key));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Sign-ins here are answered without a Weibo screen, so no result is ever pending.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
