/*
 * Drives the whole plugin once under Robolectric, as the Android system and the Unity game would,
 * and prints what each part produced. Order matters. The stats server and AndroidHost come first.
 * The activity is then launched from a deep link, so its intent data exists before the game-side
 * calls. Only after the game is paused and stopped does the fired alarm take the background path
 * that posts a notification. runWork then drains WorkManager, the notifications and selected log
 * tags are printed, and both hosts are stopped so their static state does not carry over.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drasavo.customunityactivity.CustomUnityActivity;
import com.drasavo.customunityactivity.NotificationInterface;
import com.drasavo.customunityactivity.UnityAndroidHelper;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.reward.adapter.c;
import com.mbridge.msdk.reward.controller.a_2;
import com.renravio.singular.SingularClient;
import com.renravio.singular.SingularDeepLinkHandler;
import com.renravio.singular.SingularDelegate;
import com.renravio.singular.models.SingularAttributionParams;
import com.renravio.singular.models.SingularCacheParams;
import com.renravio.singular.models.SingularPassthroughParams;
import com.zenletro.backgammonfriends.BillingManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import pnstats.StatsServer;

/**
 * The start: does the hosts' part (Android's and the Unity game's) once, and prints what comes
 * back. Run it with the README's command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        StatsServer stats = StatsServer.start();
        // Android: the startup provider, a connected network, the launch from a Singular link
        AndroidHost.start();
        // The _p parameter carries URL-encoded JSON passthrough data, and its _encoded_keys entry
        // names from, as the key Set given to SingularPassthroughParams below does; the other
        // query parameters carry the campaign, network and click-time fields the delegate prints.
        String link = "https://bgf.example/invite?_p=" + Uri.encode("{\"room\":\"r7\",\"from\":\"QW5uYQ==\",\"_encoded_keys\":\"[\\\"from\\\"]\"}")
                + "&campaign_id=c9&campaign_name=Spring&network=AdNet&click_timestamp=1700000000";
        // setup runs create, start and resume with the ACTION_VIEW intent, so the game stays in
        // the foreground for every call until the pause below.
        ActivityController<CustomUnityActivity> game = Robolectric.buildActivity(CustomUnityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();

        // The game's C#: preferences, a channel and a local notification
        UnityAndroidHelper.setStringForKey("user-id", "42");
        UnityAndroidHelper.setIntegerForKey("client-version", 7);
        // The three booleans are vibration, lights and badge in that order, followed by
        // lock-screen visibility and importance, as NotificationInterfaceTest checks.
        NotificationInterface.createNotificationChannel("daily", "Daily", "Daily reminders", true, true, true,
                Notification.VISIBILITY_PUBLIC, NotificationManager.IMPORTANCE_DEFAULT);
        // Arguments are nid 1, type 3, 3600 seconds ahead, title, small image, text, big image,
        // channel, iid "5" and a repeat of 0, so this is a one-shot alarm with no images.
        NotificationInterface.queueLocalNotif(1, 3, 3600, "Your move", "", "Anna is waiting for you", "", "daily", "5", 0);

        // Singular: init with a delegate that prints, then a deep link
        SingularClient singular = SingularClient.getInstance();
        // The delegate is set before init, so whatever init reports reaches these printers.
        singular.setDelegate(new SingularDelegate() {
            @Override
            public void onDeviceAttributionInfoReceived(SingularAttributionParams params) {
                System.out.println("delegate attribution: campaign " + params.getCampaignId() + " " + params.getCampaignName()
                        + ", network " + params.getAdNetwork() + ", click time " + params.getClickTime());
            }

            @Override
            public void handlePassthroughParams(Map<String, String> params) {
                System.out.println("delegate passthrough: " + params);
            }
        });
        singular.init(game.get(), "app-key", "app-secret", "fcm-token-1");
        // from is listed as the key set, matching the _encoded_keys entry of the launch link.
        SingularPassthroughParams invite = new SingularPassthroughParams(Map.of("room", "r8", "from", "Ben"), Set.of("from"));
        SingularDeepLinkHandler.getInstance().generateDeepLink("https://bgf.example/invite", invite,
                new SingularCacheParams("r8", 600L), deeplink -> System.out.println("deep link made: " + deeplink));

        // Billing, as C# does through JNI (which ignores access)
        BillingManager billing = BillingManager.getInstance();
        // initialize is not public, so it is reached by reflection, with the two product ids and
        // an empty second list.
        Method initialize = BillingManager.class.getDeclaredMethod("initialize", List.class, List.class);
        initialize.setAccessible(true);
        initialize.invoke(billing, List.of("gems_100", "gems_500"), List.of());
        // Idling after each billing step lets any callbacks it posted to the main thread run
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        billing.startPurchase("gems_100", "payment-1");
        shadowOf(Looper.getMainLooper()).idle();

        // One reward-video load through the ad SDK stand-in
        CampaignEx campaign = new CampaignEx("req-1", "unit-1", "https://cdn.example/reward.html");
        c readyCheck = new c();
        readyCheck.b(campaign);
        // The list must be a CopyOnWriteArrayList, because that is the type that load and the
        // a_2$b runnables take.
        new a_2(new a_2.h()).load("placement-1", "unit-1", new CopyOnWriteArrayList<>(List.of(campaign)), false, readyCheck);
        shadowOf(Looper.getMainLooper()).idle();

        // Android, later: the game is in background when the alarm fires
        game.pause().stop();
        ShadowAlarmManager alarms = shadowOf(game.get().getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // runWork drains any work queued so far before the notifications and logs are read.
        AndroidHost.runWork();
        for (Notification posted : shadowOf(game.get().getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " on channel " + posted.getChannelId());
        }
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // The Unity tag holds what the plugin sent to the game, as MessagingTest's unityGot
            // relies on.
            if (Set.of("Unity", "Singular", "PlayStore", "RewardVideoController").contains(log.tag)) {
                System.out.println(log.tag + ": " + log.msg);
            }
        }
        stats.stop();
        AndroidHost.stop();
    }
}
