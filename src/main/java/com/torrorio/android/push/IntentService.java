/*
 * Receives GeTui push events as a GTIntentService. Pass-through messages are acknowledged, parsed
 * from JSON and shown as system notifications when the user's preference for that message type is
 * enabled; the other callbacks only log. onReceiveMessageData feeds showNotification, which asks
 * buildContentIntent for a tap target and skips the notification when there is none.
 * buildContentIntent routes by type and falls back to getMessageTitle. Command results are split
 * by action code into set-tag and feedback logging, and a static counter shared by all instances
 * numbers the notifications and their pending intents.
 */
package com.torrorio.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.torrorio.android.R;

import tv.v51.android.ui.eco.FollowOrFanListActivity;
import tv.v51.android.ui.mine.message.MessageActivity;
import tv.v51.android.ui.mine.message.MessageOrderActivity;

import unnamed.BooleanPrefs;
import unnamed.UserSession;

/**
 * 继承 GTIntentService 接收来自 GeTui Server 的消息及处理命令回复
 */
public class IntentService extends GTIntentService {

    private static final String LOG_TAG = "推送接受service";

    public static class PushPayload {
        @SerializedName("noti_title")
        public String title;
        @SerializedName("noti_content")
        public String content;
        @SerializedName("type")
        public String type;
    }

    public IntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(LOG_TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // The receipt is reported for this task and message before the payload is looked at, so
        // the acknowledgement goes out even when the payload is null or later fails to parse; the
        // returned boolean is only logged.
        boolean bFeedback = PushManager.getInstance().sendFeedbackMessage(context,
                taskid, messageid, 90001);
        Log.d(LOG_TAG, "call sendFeedbackMessage = " + (bFeedback ? "success" : "failed"));

        Log.d(LOG_TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid
                + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        if (payload == null) {
            Log.e(LOG_TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            Log.d(LOG_TAG, "receiver payload = " + data);

            // The JSON is read into PushReceiver's payload class, so both push paths share one
            // field mapping: noti_title, noti_content and type.
            PushReceiver.ReceiverPayload pushPayload =
                    new Gson().fromJson(data, PushReceiver.ReceiverPayload.class);
            // The message type string doubles as the preference key, and a notification appears
            // only when that key reads true. Gson yields null for empty input, which the null
            // check covers.
            if(pushPayload != null && BooleanPrefs.getBoolean(context, pushPayload.type)) {
                showNotification(context, pushPayload);
            }
        }

        Log.d(LOG_TAG, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(LOG_TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(LOG_TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(LOG_TAG, "onReceiveCommandResult -> " + cmdMessage);

        // The action code decides which message subtype the command is cast to; any other action
        // is only logged above.
        int action = cmdMessage.getAction();

        switch (action) {
            case 10009:
                logSetTagResult((SetTagCmdMessage) cmdMessage);
                break;

            case 10006:
                logFeedbackResult((FeedbackCmdMessage) cmdMessage);
                break;
        }
    }

    private void logSetTagResult(SetTagCmdMessage cmdMessage) {
        String sn = cmdMessage.getSn();
        String code = cmdMessage.getCode();

        String text = "设置标签失败, 未知异常";
        // The code must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. Values missing from the switch, such as 20007, keep the
        // default unknown-error text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;
        }

        Log.d(LOG_TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void logFeedbackResult(FeedbackCmdMessage cmdMessage) {
        String appid = cmdMessage.getAppid();
        String taskid = cmdMessage.getTaskId();
        String actionid = cmdMessage.getActionId();
        String result = cmdMessage.getResult();
        long timestamp = cmdMessage.getTimeStamp();
        String cid = cmdMessage.getClientId();

        Log.d(LOG_TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid
                + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid
                + "\ntimestamp = " + timestamp);
    }

    /* 显示通知 */

    private static int notificationId = 1;

    /**
     * Builds an auto-cancelling notification whose tap opens the intent from buildContentIntent.
     * When the type has no destination, nothing is shown and the counter is not advanced.
     * Post-incrementing the shared counter gives ids 1, 2, 3 and so on, so new notifications do
     * not replace earlier ones. buildContentIntent reads the counter before this increment, so the
     * request code and the notification id match.
     */
    private void showNotification(Context context, PushReceiver.ReceiverPayload payload) {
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
     * Returns null for types with no destination, and the caller then drops the notification. For
     * example, type "2" opens the follower list for the signed-in user, type "3" opens
     * MessageActivity titled with the mine_message_system_notice string, and type "11" has no
     * title and yields null.
     */
    private PendingIntent buildContentIntent(Context context, String type) {
        Intent intent = null;
        if ("9".equals(type)) {
            intent = new Intent(context, MessageOrderActivity.class);
        } else if ("2".equals(type)) {
            // user_id comes from the current session; is_follow false and count 0 are fixed
            // extras.
            String userId = UserSession.getInstance().getUserId(context);
            intent = new Intent(context, FollowOrFanListActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("is_follow", false);
            intent.putExtra("count", 0);

        } else {
            // Every type other than "9" and "2" is resolved through getMessageTitle, and a switch
            // on a String requires type to be non-null.
            String title = getMessageTitle(context, type);
            if(title != null) {
                intent = new Intent(context, MessageActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
            }
        }

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent that has the same request code and
        // an equal intent gets its extras replaced by these.
        if (intent != null) {
            // The request code is the id the notification is about to be shown under, so each
            // notification keeps its own PendingIntent and extras.
            return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return null;
        }
    }

    /**
     * Maps types "1", "3" to "8" and "10" to display titles from string resources. "2" and "9" are
     * handled before this is called, and any other value returns null.
     */
    private String getMessageTitle(Context context, String type) {
        String title = null;
        switch (type) {
            case "1":
                title = context.getString(R.string.mine_message_at_mine);
                break;
            case"3":
                title = context.getString(R.string.mine_message_system_notice);
                break;
            case "4":
                title = context.getString(R.string.post_detail_reward);
                break;
            case "5":
                title = context.getString(R.string.mine_message_zan);
                break;
            case"6":
                title = context.getString(R.string.mine_message_share);
                break;
            case"7":
                title = context.getString(R.string.comment);
                break;
            case "8":
                title = context.getString(R.string.mine_message_join);
                break;
            case "10":
                title = context.getString(R.string.mine_message_wenda);
                break;
        }
        return title;
    }
}
