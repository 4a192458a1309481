package com.torrorio.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK is started in (PushManager.initialize); it offers no binding of its own.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
