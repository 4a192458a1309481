// Stand-in for Umeng's com.umeng.socialize.media.UMImage (no registry serves the Umeng SDK): a shared picture, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
