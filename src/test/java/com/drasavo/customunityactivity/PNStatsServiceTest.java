/*
 * Checks that each LocalNotificationReceiver.schedulePNStats call reaches the stats server as one
 * form body once the host's queued work runs. nextStat reads that body back and matches it against
 * the stat pattern. The boolean picks click or impression, a non-empty third argument with false
 * gives blocked, and that argument comes back as the cl part.
 */
package com.drasavo.customunityactivity;

import static org.junit.Assert.*;

import org.junit.Test;

public class PNStatsServiceTest extends PluginTestBase {
    @Test
    public void eachEventPostsItsBody() throws Exception {
        storeUser();
        LocalNotificationReceiver.schedulePNStats("local3", context, "", true);
        assertTrue(nextStat().matches(stat("click", "local3", "")));
        LocalNotificationReceiver.schedulePNStats("local3", context, "", false);
        assertTrue(nextStat().matches(stat("impression", "local3", "")));
        LocalNotificationReceiver.schedulePNStats("local3", context, "0_0", false);
        assertTrue(nextStat().matches(stat("blocked", "local3", "0_0")));
        LocalNotificationReceiver.schedulePNStats("promo", context, "1_0", true);
        assertTrue(nextStat().matches(stat("click", "promo", "1_0")));
    }

    @Test
    public void nothingIsSentWithoutUserId() throws Exception {
        LocalNotificationReceiver.schedulePNStats("local3", context, "", false);
        assertNull(nextStat());
    }

    @Test
    public void clientVersionOfAnotherTypeGivesZero() throws Exception {
        // Stores the id as an int and the version as a string, the reverse of storeUser. The id
        // still reads as 42, but the version falls to c=0.
        context.getSharedPreferences(UnityAndroidHelper.PREFS_NAME, 0).edit()
                .putInt("user-id", 42).putString("client-version", "7").commit();
        LocalNotificationReceiver.schedulePNStats("local3", context, "", false);
        assertTrue(nextStat().matches("u=42&o=1&c=0&e=notif:impression:local3::::::\\d+"));
    }
}
