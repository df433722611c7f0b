package com.mbridge.msdk.reward.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.b;
import com.mbridge.msdk.foundation.same.report.metrics.d;
import com.mbridge.msdk.reward.adapter.c;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoLoadTest {
    private static final String TEMPLATE = "https://cdn.example/tpl.html";
    private final c readyCheck = new c();
    private final CampaignEx plain = new CampaignEx("r1", "unit-1", null);
    private final CampaignEx other = new CampaignEx("r2", "unit-1", "https://cdn.example/tpl.html?cmpt=1");
    private final CampaignEx templated = new CampaignEx("r3", "unit-1", TEMPLATE);
    private final CampaignEx broken = new CampaignEx("r4", "unit-1", "asset://tpl");

    @Before
    public void freshMetrics() {
        d.b().c().clear();
    }

    private static CopyOnWriteArrayList<CampaignEx> list(CampaignEx... campaigns) {
        return new CopyOnWriteArrayList<>(Arrays.asList(campaigns));
    }

    /** Loads through the controller stand-in; the outcomes the game's listener got. */
    private List<String> load(boolean templateMode, CampaignEx... campaigns) {
        ShadowLog.clear();
        new a_2(new a_2.h()).load("pl-1", "unit-1", list(campaigns), templateMode, readyCheck);
        return outcomes();
    }

    private static List<String> outcomes() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("RewardVideoController").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("load success") || msg.startsWith("load failed")).collect(Collectors.toList());
    }

    private static void assertFailed(String code, List<String> outcomes) {
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("load failed") && outcomes.get(0).contains("errorCode: " + code));
    }

    @Test
    public void readyCampaignsLoadOnceOtherwiseOneFailure() {
        assertFailed("3503", load(false, plain, other));
        readyCheck.b(plain);
        readyCheck.b(other);
        a_2 controller = new a_2(new a_2.h());
        ShadowLog.clear();
        controller.load("pl-1", "unit-1", list(plain, other), false, readyCheck);
        assertEquals(List.of("load success: unit unit-1, campaigns [r1, r2]"), outcomes());
        assertEquals(list(plain, other), controller.ready);
    }

    @Test
    public void downloadFailureReportsTheCampaigns() {
        assertFailed("3201", load(false));
        ShadowLog.clear();
        a_2 controller = new a_2(new a_2.h());
        new a_2$b(controller, plain, false, readyCheck, 0).a(list(plain, other), new b(880001, "timeout", plain));
        assertEquals(List.of("load failed: campaigns [r1, r2], error 880001 errorCode: 3201 errorMessage: campaign resource download failed"), outcomes());
    }

    @Test
    public void templateWithoutCmptGoesThroughTempPreload() {
        assertFailed("3502", load(false, templated));
        readyCheck.b(templated);
        assertEquals(List.of("load success: unit unit-1, campaigns []"), load(false, templated));
        assertFailed("3301", load(false, broken));
    }

    @Test
    public void templateModeFollowUpAfterTheTemplateDownload() {
        assertFailed("3505", load(true, templated));
        assertFailed("3303", load(true, broken));
        readyCheck.b(templated);
        assertEquals(List.of("load success: unit unit-1, campaigns [r3]"), load(true, templated));
    }

    /** a_2$d finishes first, so a_2$b posts the follow-up. */
    private List<String> resourcesLast(CampaignEx campaign) {
        ShadowLog.clear();
        a_2 controller = new a_2(new a_2.h());
        new a_2$d(controller, campaign, list(campaign), readyCheck, true, 0).a("pl-1", "unit-1", "src-1", "req-1");
        new a_2$b(controller, campaign, true, readyCheck, 0).a("pl-1", "unit-1", "req-1", list(campaign));
        return outcomes();
    }

    @Test
    public void templateModeFollowUpAfterTheResourceDownload() {
        assertFailed("3504", resourcesLast(templated));
        assertFailed("3302", resourcesLast(broken));
        readyCheck.b(templated);
        assertEquals(List.of("load success: unit unit-1, null"), resourcesLast(templated));
    }

    @Test
    public void templateDownloadFailureStopsTheFollowUp() {
        readyCheck.b(templated);
        a_2 controller = new a_2(new a_2.h());
        new a_2$d(controller, templated, list(templated), readyCheck, true, 0).a("pl-1", "unit-1", new b(880002, "timeout", templated));
        new a_2$b(controller, templated, true, readyCheck, 0).a("pl-1", "unit-1", "req-1", list(templated));
        List<String> outcomes = outcomes();
        assertFailed("3203", outcomes);
        assertFalse(controller.S);
    }
}
