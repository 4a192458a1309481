// Stand-in for Umeng's com.umeng.socialize.UMShareAPI (no registry serves the Umeng SDK): third-party sign-in.
// No platform app can be reached here, so a sign-in answers, on the main thread, with the profile that
// signin.properties (beside this file, on the class path) holds for the platform: keys "<PLATFORM>.<field>",
// e.g. QQ.openid. A platform with no profile there counts as not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import unnamed.ShareMedia;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, ShareMedia platform) {
        return !readProfile(platform).isEmpty();
    }

    public void doOauthVerify(Activity activity, ShareMedia platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, ShareMedia platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    /**
     * Sign-ins here are answered without a platform screen, so no result is ever pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final ShareMedia platform, final int action, final UMAuthListener listener) {
        final Map<String, String> profile = readProfile(platform);
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (profile.isEmpty()) {
                    listener.onError(platform, action, new IllegalStateException(platform + " 未安装"));
                } else {
                    listener.onComplete(platform, action, profile);
                }
            }
        });
    }

    private static Map<String, String> readProfile(ShareMedia platform) {
        Properties settings = new Properties();
        InputStream in = UMShareAPI.class.getResourceAsStream("signin.properties");
        if (in != null) {
            try {
                settings.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("signin.properties", e);
            }
        }
        String prefix = platform.name() + ".";
        Map<String, String> profile = new HashMap<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                profile.put(key.substring(prefix.length()), settings.getProperty(key));
            }
        }
        return profile;
    }
}
