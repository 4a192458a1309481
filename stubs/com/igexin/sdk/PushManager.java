// Stand-in for Getui's com.igexin.sdk.PushManager (no registry serves the Getui SDK): push sign-up. No push server
// can be reached here: it starts the app's push service as the SDK does, and registers and sends nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
    }

    /**
     * Nothing is sent, so this answers false.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
