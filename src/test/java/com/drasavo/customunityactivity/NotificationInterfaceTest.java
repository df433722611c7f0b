/*
 * Checks NotificationInterface's calls from the game: creating and deleting channels, scheduling
 * alarms for local notifications, and removing them. Each test launches the activity first. Alarms
 * are read from Robolectric's AlarmManager shadow, which holds absolute trigger times and
 * intervals in milliseconds, while the interface takes seconds.
 */
package com.drasavo.customunityactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class NotificationInterfaceTest extends PluginTestBase {
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        Robolectric.buildActivity(CustomUnityActivity.class).setup();
        notifications = context.getSystemService(NotificationManager.class);
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
    }

    @Test
    public void channelIsCreatedWithItsSettingsAndDeleted() {
        // quiet and loud invert the vibration, lights and badge flags, so each setting is checked
        // both ways.
        NotificationInterface.createNotificationChannel("quiet", "Quiet", "d", true, false, false,
                Notification.VISIBILITY_SECRET, NotificationManager.IMPORTANCE_LOW);
        NotificationInterface.createNotificationChannel("loud", "Loud", "d", false, true, true,
                Notification.VISIBILITY_PUBLIC, NotificationManager.IMPORTANCE_HIGH);
        NotificationChannel quiet = notifications.getNotificationChannel("quiet");
        assertEquals(NotificationManager.IMPORTANCE_LOW, quiet.getImportance());
        assertTrue(quiet.shouldVibrate());
        assertFalse(quiet.shouldShowLights());
        assertFalse(quiet.canShowBadge());
        assertEquals(Notification.VISIBILITY_SECRET, quiet.getLockscreenVisibility());
        NotificationChannel loud = notifications.getNotificationChannel("loud");
        assertFalse(loud.shouldVibrate());
        assertTrue(loud.shouldShowLights());
        assertTrue(loud.canShowBadge());

        NotificationInterface.deleteNotificationChannel("quiet");
        assertNull(notifications.getNotificationChannel("quiet"));
        assertNotNull(notifications.getNotificationChannel("loud"));
    }

    @Test
    public void oneShotAlarmLandsAtItsDelayEvenThirtyDaysAhead() {
        long before = System.currentTimeMillis();
        // 2_592_000 seconds is thirty days, which is 2_592_000_000 ms; that exceeds a 32-bit int's
        // maximum of 2_147_483_647, so the check shows the delay is computed as a long.
        NotificationInterface.queueLocalNotif(4, 3, 2_592_000, "t", "", "d", "", "chan", "9", 0);
        List<ShadowAlarmManager.ScheduledAlarm> queued = alarms.getScheduledAlarms();
        assertEquals(1, queued.size());
        long delay = queued.get(0).getTriggerAtMs() - before;
        // Ten seconds of slack covers the time spent between reading before and scheduling the
        // alarm.
        assertTrue(delay >= 2_592_000_000L && delay < 2_592_010_000L);
        // An interval of 0 marks a one-shot alarm, matching the final argument 0.
        assertEquals(0, queued.get(0).getIntervalMs());
    }

    @Test
    public void repeatingAlarmAndRequeueReplacesTheNid() {
        NotificationInterface.queueLocalNotif(4, 3, 60, "t", "", "d", "", "chan", "9", 0);
        // The same nid 4 queued again with 3600 s and a 86_400 s repeat replaces the first alarm
        // rather than adding one; the interval is 86_400 × 1000 = 86_400_000 ms, one day.
        NotificationInterface.queueLocalNotif(4, 3, 3600, "t", "", "d", "", "chan", "9", 86_400);
        List<ShadowAlarmManager.ScheduledAlarm> queued = alarms.getScheduledAlarms();
        assertEquals(1, queued.size());
        assertEquals(86_400_000L, queued.get(0).getIntervalMs());
        // The trigger is more than 3590 s ahead, so the second call's 3600 s delay took effect,
        // not the first call's 60 s.
        assertTrue(queued.get(0).getTriggerAtMs() - System.currentTimeMillis() > 3_590_000L);
    }

    @Test
    public void removeCancelsTheAlarmAndDismissesTheShownNotification() {
        NotificationInterface.queueLocalNotif(4, 3, 60, "t", "", "d", "", "chan", "9", 0);
        NotificationInterface.queueLocalNotif(5, 3, 60, "t", "", "d", "", "chan", "9", 0);
        // Posts notification 4 directly, as if its alarm had already fired.
        notifications.notify(4, new Notification.Builder(context, "chan").setSmallIcon(R.drawable.ic_notif_small).build());
        NotificationInterface.removeLocalNotif(4);
        // removeLocalNotif(4) cancels only nid 4's alarm, leaving nid 5's, and also dismisses the
        // shown notification with id 4.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).size());
    }
}
