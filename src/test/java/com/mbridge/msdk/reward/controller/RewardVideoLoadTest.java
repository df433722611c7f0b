/*
 * Drives reward-video loads through a_2 and records what the game's listener hears as text in
 * outcomes. Each load call builds a new controller and hands it the campaigns, the template-mode
 * flag and readyCheck. It then idles the main looper so posted callbacks have run before the list
 * is read. The tests mark campaigns with readyCheck.b between loads and expect either one failure
 * line with a given error code or one success line naming the campaigns.
 */
package com.mbridge.msdk.reward.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.b;
import com.mbridge.msdk.foundation.same.report.metrics.d;
import com.mbridge.msdk.reward.adapter.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoLoadTest {
    private static final String TEMPLATE = "https://cdn.example/tpl.html";
    private final c readyCheck = new c();
    /**
     * Four campaign shapes for unit-1: no template, the template with cmpt=1 in its query, the
     * bare template, and a non-http template address that the tests use to make a download fail.
     */
    private final CampaignEx plain = new CampaignEx("r1", "unit-1", null);
    private final CampaignEx complete = new CampaignEx("r2", "unit-1", TEMPLATE + "?cmpt=1");
    private final CampaignEx templated = new CampaignEx("r3", "unit-1", TEMPLATE);
    private final CampaignEx broken = new CampaignEx("r4", "unit-1", "asset://tpl");
    private final List<String> outcomes = new ArrayList<>();
    private a_2 controller;

    /** The game's listener: what each load reported to it. */
    private final a_2.h listener = new a_2.h() {
        @Override
        public void d(String placementId, String unitId, com.mbridge.msdk.foundation.same.report.metrics.c metrics) {
            outcomes.add("success: unit " + unitId + ", " + metrics);
        }

        @Override
        public void a(b error, com.mbridge.msdk.foundation.same.report.metrics.c metrics) {
            outcomes.add("failed: " + error);
        }
    };

    @Before
    public void freshMetrics() {
        d.b().c().clear();
    }

    /** Loads through the controller stand-in, as the SDK does; what the game's listener got. */
    private List<String> load(boolean templateMode, CampaignEx... campaigns) {
        // outcomes is one shared list, cleared here and returned as is, so a result must be
        // asserted before the next load.
        outcomes.clear();
        controller = new a_2(listener);
        controller.load("pl-1", "unit-1", new CopyOnWriteArrayList<>(Arrays.asList(campaigns)), templateMode, readyCheck);
        // Runs what the load posted to the main looper before outcomes is read.
        shadowOf(Looper.getMainLooper()).idle();
        return outcomes;
    }

    private static void assertFailed(String code, List<String> outcomes) {
        assertEquals(1, outcomes.size());
        // The outcome text doubles as the assertion message, so a mismatch shows what was
        // reported.
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("failed") && outcomes.get(0).contains("errorCode: " + code));
    }

    @Test
    public void readyCampaignsLoadOnceOtherwiseOneFailure() {
        // Until readyCheck has marked them, the two campaigns give one 3503 failure. After
        // marking, the same load gives a single success, and controller.ready keeps both in the
        // given order.
        assertFailed("3503", load(false, plain, complete));
        readyCheck.b(plain);
        readyCheck.b(complete);
        assertEquals(List.of("success: unit unit-1, campaigns [r1, r2]"), load(false, plain, complete));
        assertEquals(List.of(plain, complete), controller.ready);
    }

    @Test
    public void emptyLoadFailsTheDownload() {
        assertEquals(List.of("failed: 880001 errorCode: 3201 errorMessage: campaign resource download failed"), load(false));
    }

    @Test
    public void templateWithoutCmptGoesThroughTempPreload() {
        // The bare template gives 3502 before marking, then success with an empty campaign list;
        // the asset template fails with 3301 instead.
        assertFailed("3502", load(false, templated));
        readyCheck.b(templated);
        assertEquals(List.of("success: unit unit-1, campaigns []"), load(false, templated));
        assertFailed("3301", load(false, broken));
    }

    /** The resources end first, so a_2$d posts the follow-up. */
    @Test
    public void templateModeFollowUpAfterTheTemplateDownload() {
        assertFailed("3505", load(true, templated));
        assertFailed("3303", load(true, broken));
        readyCheck.b(templated);
        assertEquals(List.of("success: unit unit-1, campaigns [r3]"), load(true, templated));
    }

    /** A complete template ends first, so a_2$b posts the follow-up. */
    @Test
    public void templateModeFollowUpAfterTheResourceDownload() {
        assertFailed("3504", load(true, complete));
        assertFailed("3302", load(true, complete, broken));
        readyCheck.b(complete);
        assertEquals(List.of("success: unit unit-1, campaigns [r2]"), load(true, complete));
    }

    @Test
    public void templateDownloadFailureStopsTheFollowUp() {
        readyCheck.b(templated);
        readyCheck.b(plain);
        assertEquals(List.of("failed: 880002 errorCode: 3203 errorMessage: tpl temp resource download failed"), load(true, templated, plain));
        // Both campaigns are marked, so the failure comes from the template download alone, and S
        // stays false.
        assertFalse(controller.S);
    }
}
