/*
 * Reacts only to the broadcast sent when the user opens a push notification, ignores any other
 * action, and forwards the broadcast's data to JPushMsgDetailActivity.
 */
package com.ixvevik.petdiary.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ixvevik.petdiary.app.activity.JPushMsgDetailActivity;

/**
 * 极光推送的广播接收器：用户点开通知时，带着通知的标题和内容打开消息详情页。
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i(TAG, "用户点开了通知");
            Intent detailIntent = new Intent(context, JPushMsgDetailActivity.class);
            // putExtras copies every extra of the broadcast, so the detail screen gets the
            // notification's title and content under the push library's own keys.
            detailIntent.putExtras(intent);
            // A receiver's context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detailIntent);
        }
    }
}
