// Stand-in for Umeng's com.umeng.socialize.ShareAction (no registry serves the Umeng SDK): a share.
// No platform can be reached here; the share is logged and answers, on the main thread, that it was sent.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.media.UMWeb;

import unnamed.ShareMedia;

public class ShareAction {
    private ShareMedia platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(ShareMedia platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share " + platform + ": " + media.getTitle() + " " + media.toUrl());
        if (callback == null) {
            return;
        }
        final ShareMedia sharedTo = platform;
        final UMShareListener listener = callback;
        listener.onStart(sharedTo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(sharedTo);
            }
        });
    }
}
