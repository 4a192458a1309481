/*
 * Handles push broadcasts delivered as intents. For the pass-through action it decodes the byte
 * payload as JSON into ReceiverPayload and posts a notification if the user's preference for that
 * type is on. The notification flow matches IntentService except for routing: type "9" opens the
 * order messages screen, types that have a title open MessageCommonActivity, and everything else,
 * including "2" and "10", is dropped. A static counter shared by all instances numbers the
 * notifications and their pending intents.
 */
package com.torrorio.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torrorio.android.R;

import tv.v51.android.ui.mine.message.MessageCommonActivity;
import tv.v51.android.ui.mine.message.MessageOrderActivity;

import unnamed.BooleanPrefs;

import wxc.android.logwriter.L;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Gson target for the push JSON, also used by IntentService; its fields map from noti_title,
     * noti_content and type.
     */
    public static class ReceiverPayload {
        @SerializedName("noti_title")
        public String title;
        @SerializedName("noti_content")
        public String content;
        @SerializedName("type")
        public String type;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        Bundle extras = data.getExtras();
        // Intents reaching this receiver must carry extras. A missing "action" key reads as 0 and
        // falls through without effect.
        int action = extras.getInt("action");
        L.e("PushReceiver onReceive() action=" + action);

        // Every other action is only logged.
        if (10001 == action) {
            /*
             * 透传数据通知，携带数据为二进制数组。
             * 第三方可自行设定数据格式。
             */
            byte[] bytes = extras.getByteArray("payload");
            if (bytes != null) {
                String message = new String(bytes);
                L.e("PushReceiver data: " + message);

                // Gson returns null for an empty string and throws JsonSyntaxException on
                // malformed JSON; that exception is not caught here.
                ReceiverPayload payload = new Gson().fromJson(message, ReceiverPayload.class);

                // The type string is also the preference key, and a false value suppresses the
                // notification.
                if(payload != null && BooleanPrefs.getBoolean(context, payload.type)) {
                    showNotification(context, payload);
                }
            }
        }
    }

    /* 显示通知 */

    private static int notificationId = 1;

    /**
     * Shown only when a tap target exists and cancelled when tapped. Ids come from the
     * post-incremented shared counter, so they run 1, 2, 3 and so on.
     */
    private void showNotification(Context context, ReceiverPayload payload) {
        PendingIntent contentIntent = buildContentIntent(context, payload.type);
        if (contentIntent != null) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(payload.title);
            builder.setContentText(payload.content);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            Notification notification = builder.build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId++, notification);
        }
    }

    /**
     * Null means the type has no destination. For example, "9" opens MessageOrderActivity with no
     * extras, "5" opens MessageCommonActivity with the mine_message_zan title and type "5", and
     * "2" finds no title and returns null.
     */
    private PendingIntent buildContentIntent(Context context, String type) {
        Intent intent = null;

        if ("9".equals(type)) {
            intent = new Intent(context, MessageOrderActivity.class);
        } else {
            String title = getMessageTitle(context, type);
            if (title != null) {
                intent = new Intent(context, MessageCommonActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
            }
        }

        if (intent != null) {
            // The request code follows the notification id, so each notification keeps its own
            // extras.
            return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return null;
        }
    }

    private String getMessageTitle(Context context, String type) {
        String title = null;
        // Covers "1" and "3" to "8"; any other value, including "2" and "10", returns null.
        switch (type) {
            case "1":
                title = context.getString(R.string.mine_message_at_mine);
                break;
            case "3":
                title = context.getString(R.string.mine_message_system_notice);
                break;
            case "4":
                title = context.getString(R.string.post_detail_reward);
                break;
            case "5":
                title = context.getString(R.string.mine_message_zan);
                break;
            case "6":
                title = context.getString(R.string.mine_message_share);
                break;
            case "7":
                title = context.getString(R.string.comment);
                break;
            case "8":
                title = context.getString(R.string.mine_message_join);
                break;
        }
        return title;
    }
}
