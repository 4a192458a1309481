// Stand-in for Umeng's com.umeng.socialize.UMShareListener (no registry serves the Umeng SDK): what a share answers.
package com.umeng.socialize;

import unnamed.ShareMedia;

public interface UMShareListener {
    void onStart(ShareMedia platform);

    void onResult(ShareMedia platform);

    void onError(ShareMedia platform, Throwable t);

    void onCancel(ShareMedia platform);
}
