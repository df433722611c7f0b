package com.drasavo.customunityactivity;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Reports data messages as they arrive: the type prefixed with "in_app" while the activity is in
 * foreground, the plain type otherwise.
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = "Unity :BGF:FMReceiver";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("TAG", "onMessageReceived invoked");
        if (remoteMessage == null) {
            return;
        }

        Map<String,String> data = remoteMessage.getData();

        CustomUnityActivity unityActivity = CustomUnityActivity.getInstance();
        // Without the activity (the process started only for the push) the service's own
        // application context is used.
        Context context = (unityActivity != null) ? unityActivity.getApplicationContext() : getApplicationContext();
        if (!data.isEmpty()) {
            Log.d(TAG,"onMessageReceived: " + data);
            // App is in foreground
            if (CustomUnityActivity.isAppInForeground() && unityActivity != null) {
                String type = data.get("TY");
                if (type == null) {
                    return;
                }
                LocalNotificationReceiver.schedulePNStats("in_app"+type,context, "", false);
            } else {
                // no type key, not data we handle, do nothing
                if (!data.containsKey("TY")) {
                    return;
                }
                String type = data.get("TY");
                Resources res = getResources();
                if (res == null)
                    return;
                if (context == null)
                    return;
                // A notification payload whose channel is disabled is reported with "1_0", which
                // PNStatsService counts as "blocked". Without a channel id FCM posts it on its
                // fallback channel, so that one is checked.
                String channelId = remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getChannelId();
                if (remoteMessage.getNotification() == null || LocalNotificationReceiver.isAndroidNotificationEnabled(context,channelId != null ? channelId : "fcm_fallback_notification_channel")) {
                    LocalNotificationReceiver.schedulePNStats(type,context,"", false);
                } else {
                    LocalNotificationReceiver.schedulePNStats(type,context,"1_0", false);
                }
            }
        }
    }
}
