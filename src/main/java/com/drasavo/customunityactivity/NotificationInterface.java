/*
 * Schedules and cancels local notifications and manages notification channels. Most methods take
 * their context from CustomUnityActivity.getInstance() and silently do nothing while it is null;
 * queueLocalNotifWithContext accepts a context directly. Queued alarms broadcast to
 * LocalNotificationReceiver with a bundle it reads back, and the notification id doubles as the
 * PendingIntent request code, which is how removeLocalNotif finds the alarm again.
 */
package com.drasavo.customunityactivity;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class NotificationInterface {
    public static void createNotificationChannel(String channelId, String name, String description, boolean vibrate , boolean lights,boolean showBadge, int visibility, int importance) {

        Log.d("Unity : CreateChan","deleteChannelStart");
        Context ctx = CustomUnityActivity.getInstance();
        if (ctx == null) {
            return;
        }

        Context context = ctx.getApplicationContext();
        if (context == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("Unity : CreateChan","build>26");
            // Android lets only the name, description and a lowered importance change on an
            // existing channel id, so vibration, lights, badge and visibility take effect only
            // when the id is first created.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableVibration(vibrate);
            channel.enableLights(lights);
            channel.setLockscreenVisibility(visibility);
            channel.setShowBadge(showBadge);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager!=null) {
                Log.d("Unity : CreateChan","manager not null");
                notificationManager.createNotificationChannel(channel);
            }
        }
        Log.d("Unity : CreateChan","deleteChannelEnd");
    }

    public static void deleteNotificationChannel(String channelId)
    {
        Log.d("Unity : DeleteChan","deleteChannelStart");
        Context ctx = CustomUnityActivity.getInstance();
        if (ctx == null) {
            return;
        }

        Context context = ctx.getApplicationContext();
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("Unity : DeleteChan","build>26");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager!=null){
                Log.d("Unity : DeleteChan","manager not null");
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
        Log.d("Unity : DeleteChan","deleteChannelEnd");
    }


    public static void queueLocalNotif(int nid, int not_type, int delay, String title, String image_small, String desc, String image_large, String channelId, String release_id, int repeat_interval_sec) {
        CustomUnityActivity ctx = CustomUnityActivity.getInstance();
        if (ctx == null) {
            return;
        }

        Context context = ctx.getApplicationContext();
        if (context == null) {
            return;
        }

        // release_id is passed on as iid.
        queueLocalNotifWithContext(context, nid,not_type, delay, title, image_small, desc,image_large, channelId, release_id, repeat_interval_sec);
    }


    /**
     * delay and repeat_interval_sec are seconds, multiplied by 1000 in long arithmetic. A delay of
     * 3600 fires at now + 3,600,000 ms.
     */
    public static void queueLocalNotifWithContext(Context context, int nid, int not_type, int delay, String title, String image_small, String desc, String image_large, String channel_id, String iid, int repeat_interval_sec) {
        if (context == null) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) {
            return;
        }

        // These keys must match what LocalNotificationReceiver.onReceive reads; TY is always
        // "local", which sends the broadcast down its local branch.
        Bundle bundle = new Bundle();
        bundle.putInt("notificationType",not_type);
        bundle.putString("title", title);
        bundle.putString("smallImg",image_small);
        bundle.putString("body",desc);
        bundle.putString("bigImg",image_large);
        bundle.putString("TY", "local");
        bundle.putInt("nid", nid);
        bundle.putString("channelID", channel_id);
        bundle.putString("iid",iid);

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code nid identifies this alarm, because intent matching ignores extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, nid, intent, UnityAndroidHelper.getPendingIntentFlag());

        // Cancelling first makes a second call with the same nid replace the earlier alarm rather
        // than add another.
        alarmMgr.cancel(alarmIntent);

        // A non-zero interval repeats the alarm every repeat_interval_sec seconds after the first
        // delay; 0 means a single alarm.
        if (repeat_interval_sec != 0) {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay*1000L, repeat_interval_sec*1000L, alarmIntent);
        } else {
            // Exact timing is used only on Android 12+ when exact alarms are allowed; otherwise
            // set() lets the system defer delivery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmMgr.canScheduleExactAlarms()) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay*1000L, alarmIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay*1000L, alarmIntent);
            }
        }
    }

    public static void removeLocalNotif(int nid)
    {
        CustomUnityActivity ctx = CustomUnityActivity.getInstance();
        if (ctx == null) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        // No extras are needed, since PendingIntent matching ignores them; the same receiver
        // component and request code nid find the alarm set by queueLocalNotifWithContext.
        Intent intent = new Intent(ctx, LocalNotificationReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, nid, intent, UnityAndroidHelper.getPendingIntentFlag());
        alarmMgr.cancel(alarmIntent);

        // Also removes the notification if it is already shown, since LocalNotificationReceiver
        // posts it under the same nid.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        notificationManager.cancel(nid);
    }
}
