/*
 * Gives every plugin test a fresh host context and stats server. stopHost runs any leftover work
 * before stopping both, then resets the static state that CustomUnityActivity and UnityPlayer
 * keep, so one test's launch leaves nothing behind for the next.
 */
package com.drasavo.customunityactivity;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import example.AndroidHost;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pnstats.StatsServer;

/** Hosts the plugin as the device would, with the stats server stand-in listening. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Context context;
    protected StatsServer stats;

    @Before
    public void startHost() throws Exception {
        context = AndroidHost.start();
        stats = StatsServer.start();
    }

    @After
    public void stopHost() throws Exception {
        AndroidHost.runWork(); // none of a test's work may reach the next test's server
        stats.stop();
        AndroidHost.stop();
        // mStaticInstance is private, hence reflection; it is set to null on the class, not on an
        // instance.
        Field instance = CustomUnityActivity.class.getDeclaredField("mStaticInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CustomUnityActivity.appInForeground = false;
        UnityPlayer.currentActivity = null;
    }

    /** What the game stores once the player is known. */
    protected void storeUser() {
        context.getSharedPreferences(UnityAndroidHelper.PREFS_NAME, 0).edit()
                .putString("user-id", "42").putInt("client-version", 7).commit();
    }

    /** Runs the queued work; then the next stats body received, or null. */
    protected String nextStat() throws Exception {
        AndroidHost.runWork();
        return stats.next(0);
    }

    protected static String stat(String event, String type, String cl) {
        // This is a regex, not a literal: user 42 and client version 7 match what storeUser
        // writes, and the final \\d+ accepts any trailing number.
        return "u=42&o=1&c=7&e=notif:" + event + ":" + type + ":" + cl + ":::::\\d+";
    }
}
