// Stand-in for the old Sina Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (no registry serves that API): the app's
// key, redirect address and scope for a sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
