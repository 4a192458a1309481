/*
 * Adds nothing to WBShareCallBackActivity; all its share-callback behaviour comes from that
 * library class.
 */
package com.torrorio.android;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
