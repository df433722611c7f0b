/*
 * Turns alarm broadcasts into posted notifications and reports each outcome for stats.
 * NotificationInterface schedules alarms that carry a "local" bundle; onReceive reads it, builds a
 * tap intent back to CustomUnityActivity, and checkTimeAndShowLocalNotification either posts the
 * notification through showNotification or reports it as disabled. Both outcomes call
 * schedulePNStats, which queues a PNStatsService work request keyed by the type.
 * isAndroidNotificationEnabled and schedulePNStats are static, and FirebaseMessageReceiver and
 * CustomUnityActivity call them too.
 */
package com.drasavo.customunityactivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = "Unity : BGF:LocalNotif";

    public LocalNotificationReceiver() {
        super();
    }

    /**
     * A disabled app or channel is reported with cl "0_0", which PNStatsService turns into a
     * "blocked" event because cl is non-empty, and nothing is posted. An enabled one goes to
     * showNotification, which reports the impression itself.
     */
    private void checkTimeAndShowLocalNotification(Context context, Bundle extras, PendingIntent intent, String title, int nid, String type, int not_type, String img_small, String img_big, String desc, String channelID, String iid)
    {
        boolean notifstate = isAndroidNotificationEnabled(context,channelID);

        if (!notifstate){
            schedulePNStats(type,context,"0_0", false);
            return;
        }

        showNotification(context,intent,extras,nid,type,title, img_small, img_big, desc, channelID, iid);
    }

    /**
     * Answers per channel on Android 8.0+ and per app before it. A null or empty channel id counts
     * as disabled, so a local alarm without "channelID" is reported as blocked; a missing manager
     * or an unknown channel counts as enabled.
     */
    public static boolean isAndroidNotificationEnabled(Context context, String channelID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelID)) {
                // arguments are invalid
                return false;
            }
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                // service not found, treat as enabled
                return true;
            }
            if (!nm.areNotificationsEnabled()) {
                // service explicitly disabled
                return false;
            }
            NotificationChannel channel = nm.getNotificationChannel(channelID);
            if (channel == null) {
                // channel not found, treat as enabled
                return true;
            }
            // Only IMPORTANCE_NONE, meaning the channel is turned off, counts as disabled; low
            // importance still counts as enabled.
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    private void requeueNotificationsOnBoot(Context context){
        Log.d(TAG, "requeue notification called");
    }

    public static void schedulePNStats(String type, Context context, String cl, boolean isClicked) {
        Log.d(TAG, "schedulePNStats: start");
        // The work waits until a network is connected, so stats raised while offline are sent
        // later.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data data =  new Data.Builder()
                .putString("TY", type)
                .putString("CL", cl)
                .putBoolean("IC", isClicked)
                .build();

        OneTimeWorkRequest workerRequest =
                new OneTimeWorkRequest.Builder(PNStatsService.class)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .build();

        // The unique work name is the type, so requests of one type run one after another:
        // APPEND_OR_REPLACE adds this request behind a queued chain of that name, or starts a new
        // chain if that chain failed or was cancelled. PNStatsService always returns success, so a
        // failed send does not break the chain.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(type,ExistingWorkPolicy.APPEND_OR_REPLACE,workerRequest);
        Log.d(TAG, "schedulePNStats: end");
    }


    private void showNotification(Context context, PendingIntent intent, Bundle extras, int nid, String type, String title, String img_small, String img_large, String desc, String channelID, String iid)
    {
        // Image names are relative to the app's internal files directory; an empty name skips
        // decoding and leaves the bitmap null.
        String path_small = context.getFilesDir().getAbsolutePath()+"/"+img_small;
        String path_large = context.getFilesDir().getAbsolutePath()+"/"+img_large;

        Bitmap bitmapSmall = (!TextUtils.isEmpty(img_small)) ? BitmapFactory.decodeFile(path_small) : null;
        Bitmap bitmapLarge = (!TextUtils.isEmpty(img_large)) ? BitmapFactory.decodeFile(path_large) : null;

        if(bitmapSmall == null){
            Log.d(TAG, "Bitmap not found at\n"+path_small);
        }
        if(bitmapLarge == null){
            Log.d(TAG, "Bitmap not found at\n"+path_large);
        }

        // A logo is set only in a view whose picture bitmap decoded, and each view is attached
        // below only if its bitmap exists.
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.collapsed_notif_layout);
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.expanded_notif_layout);
        if (bitmapSmall != null) {
            Log.d(TAG, "Bitmaps "+path_small+" exist");
            collapsedView.setImageViewBitmap(R.id.collapsedNotifImage, bitmapSmall);
            collapsedView.setImageViewResource(R.id.collapsedNotifLogo,R.drawable.ic_notif_small);
        }
        if (bitmapLarge != null) {
            Log.d(TAG, "Bitmaps "+path_large+" exist");
            expandedView.setImageViewBitmap(R.id.expandedNotifImage, bitmapLarge);
            expandedView.setImageViewResource(R.id.expandedNotifLogo,R.drawable.ic_notif_large);
        }

        // DEFAULT_ALL: default sound, vibration and lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.ic_notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_notif_large))
                .setContentTitle(title)
                .setContentText(desc)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(desc));


        // Without a small bitmap the standard title and text layout is used; without a large one,
        // BigTextStyle shows desc in full when expanded.
        if (bitmapSmall != null) {
            mBuilder = mBuilder.setCustomContentView(collapsedView);
        }


        if (bitmapLarge != null) {
            mBuilder = mBuilder.setCustomBigContentView(expandedView);
        }


        Notification notification = mBuilder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting with an id that is already shown replaces that notification. The impression is
        // then reported with an empty cl.
        notificationManager.notify(nid, notification);
        schedulePNStats(type,context, "",false);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive invoked");
        if (intent == null) {
            Log.d(TAG, "onReceive intent is null");
            return;
        }
        if (context == null) {
            Log.d(TAG, "onReceive context is null");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "onReceive bundle is null");
            return;
        }



        Resources res = context.getResources();
        if (res == null) {
            Log.d(TAG, "onReceive res is null");
            return;
        }

        // While the activity reports foreground the broadcast is dropped, boot broadcasts
        // included, and nothing is reported.
        CustomUnityActivity unityActivity = CustomUnityActivity.getInstance();
        if (unityActivity != null && unityActivity.isAppInForeground()) {
            // App is in foreground, don't schedule local notifications
            Log.d(TAG, "onReceive app is in foreground");
            return;
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_BOOT_COMPLETED or ACTION_LOCKED_BOOT_COMPLETED received");
            requeueNotificationsOnBoot(context);
        } else {
            // type becomes the reported stats key. For "local" the notificationType is appended,
            // e.g. TY "local" with notificationType 2 gives "local2"; other types keep their value
            // and leave title, text and images empty with nid 0.
            String type = extras.getString("TY");
            if (type == null) {
                Log.d(TAG, "onReceive type is null");
                return;
            }

            String img_small="", img_large = "", title = "", desc = "", iid = "";
            int nid = 0;
            String channelID = extras.getString("channelID");
            int not_type = extras.getInt("notificationType");
                if (type.equals("local")){
                    title = extras.getString("title", "");
                    desc = extras.getString("body","");
                    img_small = extras.getString("smallImg","");
                    img_large = extras.getString("bigImg","");
                    nid = extras.getInt("nid",0);
                    type = type+Integer.toString(not_type);
                    iid = extras.getString("iid","");
                }

            // All extras are copied so CustomUnityActivity.onResume can read TY and
            // notificationType on a tap and report a click. CLEAR_TOP with SINGLE_TOP hands the
            // tap to an existing instance through onNewIntent instead of stacking a new one.
            Intent resultIntent = new Intent(context, CustomUnityActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtras(extras);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            // nid is the request code, so each notification id gets its own PendingIntent, while
            // reusing a nid reuses the same one.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(nid, UnityAndroidHelper.getPendingIntentFlag());

            checkTimeAndShowLocalNotification(context,extras,resultPendingIntent,title,nid,type,not_type,img_small,img_large,desc, channelID, iid);
        }
    }
}
