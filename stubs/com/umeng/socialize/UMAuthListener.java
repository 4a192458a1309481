// Stand-in for Umeng's com.umeng.socialize.UMAuthListener (no registry serves the Umeng SDK): what a sign-in answers.
package com.umeng.socialize;

import java.util.Map;

import unnamed.ShareMedia;

public interface UMAuthListener {
    void onStart(ShareMedia platform);

    void onComplete(ShareMedia platform, int action, Map<String, String> data);

    void onError(ShareMedia platform, int action, Throwable t);

    void onCancel(ShareMedia platform, int action);
}
