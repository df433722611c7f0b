/*
 * Checks what happens when a local notification's alarm fires: the notification is posted, an
 * impression stat is sent, custom views appear only for images found in the files directory, a
 * disabled channel sends a blocked stat instead, and a foreground game drops the alarm. The
 * @Before puts the game in the background and creates the chan channel. queueAndFire queues
 * through NotificationInterface, fires the first scheduled alarm, and idles the main looper so the
 * receiver's posted work runs before the asserts.
 */
package com.drasavo.customunityactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics makes Bitmap compress and decode work on real pixels for the image test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalNotificationReceiverTest extends PluginTestBase {
    private NotificationManager notifications;
    private ActivityController<CustomUnityActivity> game;

    @Before
    public void gameInBackground() {
        storeUser();
        notifications = context.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("chan", "Chan", NotificationManager.IMPORTANCE_DEFAULT));
        game = Robolectric.buildActivity(CustomUnityActivity.class).setup().pause().stop();
    }

    private void queueAndFire(String smallImg, String bigImg, String channel) {
        // Notification id 8, type 3, 60 seconds ahead, iid 77, no repeat; only the two image file
        // names and the channel vary between tests.
        NotificationInterface.queueLocalNotifWithContext(context, 8, 3, 60, "Your turn", smallImg, "Come back", bigImg, channel, "77", 0);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // fireAlarm delivers the alarm at once, without waiting out the 60 seconds.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsNotificationAndRecordsImpression() throws Exception {
        queueAndFire("", "", "chan");
        Notification shown = shadowOf(notifications).getNotification(8);
        assertEquals("Your turn", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chan", shown.getChannelId());
        // With no image names, neither contentView nor bigContentView is set, so the standard
        // layout is used.
        assertNull(shown.contentView);
        assertNull(shown.bigContentView);
        // The tap intent reopens CustomUnityActivity with TY local, the type and the iid, the same
        // extras that give a local3 click in CustomUnityActivityTest.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CustomUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("local", tap.getStringExtra("TY"));
        assertEquals(3, tap.getIntExtra("notificationType", 0));
        assertEquals("77", tap.getStringExtra("iid"));
        assertTrue(nextStat().matches(stat("impression", "local3", "")));
    }

    @Test
    public void customViewsOnlyForImagesInTheFilesDir() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Only small.png is written to getFilesDir and missing.png is never created, so the small
        // view is built while the big one stays null.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "small.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        queueAndFire("small.png", "missing.png", "chan");
        Notification shown = shadowOf(notifications).getNotification(8);
        assertNotNull(shown.contentView);
        assertNull(shown.bigContentView);
    }

    @Test
    public void disabledChannelRecordsBlockedOnly() throws Exception {
        notifications.createNotificationChannel(new NotificationChannel("off", "Off", NotificationManager.IMPORTANCE_NONE));
        queueAndFire("", "", "off");
        assertEquals(0, shadowOf(notifications).size());
        // A blocked local notification reports label local3 with 0_0 as its third field, where a
        // blocked remote message in MessagingTest reports 1_0.
        assertTrue(nextStat().matches(stat("blocked", "local3", "0_0")));
        // The extra stats.next(0) check shows the blocked stat is the only one sent.
        assertNull(stats.next(0));
    }

    @Test
    public void foregroundDropsTheAlarm() throws Exception {
        // Bringing the game back to the foreground before the alarm fires makes the receiver post
        // nothing and report nothing.
        game.start().resume();
        queueAndFire("", "", "chan");
        assertEquals(0, shadowOf(notifications).size());
        assertNull(nextStat());
    }

    @Test
    public void bootBroadcastOnlyLogs() throws Exception {
        // A boot broadcast, even with TY local, only writes a log line under the plugin's tag; it
        // neither posts nor reports.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()).putExtra("TY", "local"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Unity : BGF:LocalNotif").stream()
                .anyMatch(log -> log.msg.startsWith("ACTION_BOOT_COMPLETED")));
        assertEquals(0, shadowOf(notifications).size());
        assertNull(nextStat());
    }
}
