/*
 * Checks how CustomUnityActivity binds itself as the current instance, tracks foreground state
 * across lifecycle steps, and turns the intent that opened it into a single click stat. The tests
 * rely on PluginTestBase for context, storeUser, nextStat, stat and stopHost/startHost. Asserting
 * that nextStat is null checks that nothing was reported, and storeUser runs first wherever a
 * click stat is expected.
 */
package com.drasavo.customunityactivity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CustomUnityActivityTest extends PluginTestBase {
    @Test
    public void launchBindsInstanceAndTracksForeground() throws Exception {
        ActivityController<CustomUnityActivity> launch = Robolectric.buildActivity(CustomUnityActivity.class).setup();
        CustomUnityActivity activity = launch.get();
        assertSame(activity, CustomUnityActivity.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        UnityAndroidHelper.setIntegerForKey("bound", 1);
        assertEquals(1, UnityAndroidHelper.getIntegerForKey("bound", 0));
        // Foreground follows resume and pause, not start and stop: a pause alone already reads as
        // background.
        assertTrue(CustomUnityActivity.isAppInForeground());
        launch.pause();
        assertFalse(CustomUnityActivity.isAppInForeground());
        launch.resume();
        assertTrue(CustomUnityActivity.isAppInForeground());
        launch.pause().stop();
        assertFalse(CustomUnityActivity.isAppInForeground());
        launch.start().resume().pause().stop().destroy();
        assertFalse(CustomUnityActivity.isAppInForeground());
        // A launch with a plain intent has no intent data and reports no stat.
        assertNull(activity.getIntentData());
        assertNull(nextStat());
    }

    @Test
    public void tappedLocalNotificationReportsClick() throws Exception {
        storeUser();
        // A local notification's click label is "local" followed by notificationType, so type 3
        // gives local3; the iid does not enter the label.
        Intent tap = new Intent(context, CustomUnityActivity.class)
                .putExtra("TY", "local").putExtra("notificationType", 3).putExtra("iid", "12");
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class, tap).setup().get();
        assertTrue(nextStat().matches(stat("click", "local3", "")));
        assertEquals("local", activity.getIntentData().get("TY"));
    }

    @Test
    public void tappedRemoteNotificationReportsSubfunctionOverType() throws Exception {
        storeUser();
        Intent tap = new Intent(context, CustomUnityActivity.class).putExtra("TY", "promo").putExtra("SF", "sale7");
        Robolectric.buildActivity(CustomUnityActivity.class, tap).setup();
        // With both SF and TY present the label is SF, sale7; the second launch, which has no SF,
        // falls back to TY, promo.
        assertTrue(nextStat().matches(stat("click", "sale7", "")));

        stopHost();
        startHost();
        tap = new Intent(context, CustomUnityActivity.class).putExtra("TY", "promo");
        Robolectric.buildActivity(CustomUnityActivity.class, tap).setup();
        assertTrue(nextStat().matches(stat("click", "promo", "")));
    }

    @Test
    public void tapInBackgroundReportsTheTappedNotification() throws Exception {
        storeUser();
        Intent launch = new Intent(context, CustomUnityActivity.class).putExtra("TY", "promo").putExtra("SF", "sale7");
        ActivityController<CustomUnityActivity> game = Robolectric.buildActivity(CustomUnityActivity.class, launch).setup();
        assertTrue(nextStat().matches(stat("click", "sale7", "")));
        // Returning to the foreground without a new intent reports nothing, so the click stat is
        // tied to a tapped intent, not to resuming.
        game.pause().stop().restart().start().resume();
        assertNull(nextStat());
        game.pause().stop();
        Intent tap = new Intent(context, CustomUnityActivity.class).putExtra("TY", "daily").putExtra("SF", "bonus3")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP sends the tap to the existing activity through newIntent; on
        // resume it reports the new SF, bonus3, and the intent data switches to TY daily.
        game.newIntent(tap).restart().start().resume();
        assertTrue(nextStat().matches(stat("click", "bonus3", "")));
        assertEquals("daily", game.get().getIntentData().get("TY"));
    }

    @Test
    public void instanceThatIsNotTaskRootLeavesTheRootBound() {
        CustomUnityActivity root = Robolectric.buildActivity(CustomUnityActivity.class).setup().get();
        ActivityController<CustomUnityActivity> second = Robolectric.buildActivity(CustomUnityActivity.class);
        // Marking the second activity as not the task root before setup keeps it from replacing
        // the first as the bound instance.
        org.robolectric.Shadows.shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertSame(root, CustomUnityActivity.getInstance());
    }

    @Test
    public void intentDataNeedsType() {
        Intent noType = new Intent(context, CustomUnityActivity.class).putExtra("SF", "x");
        // Only create is run; an intent with SF but no TY yields no intent data at all.
        CustomUnityActivity activity = Robolectric.buildActivity(CustomUnityActivity.class, noType).create().get();
        assertNull(activity.getIntentData());
    }
}
