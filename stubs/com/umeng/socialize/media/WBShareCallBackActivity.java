// Stand-in for Umeng's com.umeng.socialize.media.WBShareCallBackActivity (no registry serves the Umeng SDK): the
// screen the Weibo app returns a share result to. No Weibo app is reached here, so it has nothing to hand on.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
