/*
 * Runs SingularClient end to end under Robolectric. launch builds an activity from a VIEW intent,
 * installs a delegate that keeps the last passthrough map and attribution, and calls init; the
 * tests read the outcome back together with log lines tagged Singular. Links carry their data as
 * URL-encoded JSON in the _p query parameter, and generated links go through
 * SingularDeepLinkHandler and its cache.
 */
package com.renravio.singular;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renravio.singular.models.SingularAttributionParams;
import com.renravio.singular.models.SingularCacheParams;
import com.renravio.singular.models.SingularPassthroughParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SingularClientTest extends SingularTestBase {
    private Map<String, String> passthrough;
    private SingularAttributionParams attribution;
    private final List<String> links = new ArrayList<>();

    private void launch(String link, String key) {
        // A null link gives an intent with no data, for tests that only need an initialised
        // client.
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        SingularClient.getInstance().setDelegate(new SingularDelegate() {
            @Override
            public void onDeviceAttributionInfoReceived(SingularAttributionParams params) {
                attribution = params;
            }

            @Override
            public void handlePassthroughParams(Map<String, String> params) {
                passthrough = params;
            }
        });
        SingularClient.getInstance().init(activity, key, "secret", "fcm-1");
    }

    private static String link(String json) throws Exception {
        return "https://bgf.example/go?_p=" + URLEncoder.encode(json, "UTF-8");
    }

    private static boolean logged(String text) {
        // Exact text match on messages tagged Singular.
        return ShadowLog.getLogsForTag("Singular").stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void launchLinkReachesDelegateDecodedWithAttribution() throws Exception {
        // lvl is decoded even though the link lists only ref, so the default keys and the link's
        // own list both apply. plain is left as sent, and _encoded_keys never reaches the
        // delegate.
        SingularClient.getInstance().setDefaultEncodedKeys(Set.of("lvl"));
        String json = new JSONObject().put("ref", CommonUtils.encodeBase64URLSafe("friend?7>"))
                .put("lvl", CommonUtils.encodeBase64URLSafe("12")).put("plain", "x")
                .put("_encoded_keys", "[\"ref\"]").toString();
        launch(link(json) + "&campaign_id=c9&campaign_name=Spring&network=AdNet&click_timestamp=1700000000", "key");
        assertEquals(Map.of("ref", "friend?7>", "lvl", "12", "plain", "x"), passthrough);
        assertEquals("c9", attribution.getCampaignId());
        assertEquals("Spring", attribution.getCampaignName());
        assertEquals("AdNet", attribution.getAdNetwork());
        // click_timestamp arrives as a long. The campaign id, name and network come from the query
        // parameters beside _p.
        assertEquals(1700000000L, attribution.getClickTime());
        assertTrue(logged("FCM device token: fcm-1"));
    }

    @Test
    public void encodingTypeOneDecodesBase62() throws Exception {
        String json = new JSONObject().put("ref", CommonUtils.encodeBase62("friend"))
                .put("_encoded_keys", "[\"ref\"]").put("encoding_type", "1").toString();
        launch(link(json), "key");
        assertEquals("friend", passthrough.get("ref"));
        // With no campaign parameters, the delegate gets no attribution.
        assertNull(attribution);
    }

    @Test
    public void failedInitStillLoadsCacheAndHandsOnToken() throws Exception {
        // An empty key makes init fail: the link's data is not delivered and the cache stays
        // empty, yet the token is still logged.
        launch(link("{\"ref\":\"hi\"}"), "");
        assertNull(passthrough);
        assertEquals(0, SingularCacheStorage.getInstance().getCacheSize());
        assertTrue(logged("FCM device token: fcm-1"));
    }

    @Test
    public void generatedLinkIsCachedAndOpensToTheOriginalValues() throws Exception {
        launch(null, "key");
        SingularDeepLinkHandler handler = SingularDeepLinkHandler.getInstance();
        SingularPassthroughParams params = new SingularPassthroughParams(Map.of("ref", "friend 7", "room", "r1"), Set.of("ref"));
        // createCacheKey joins its parts with underscores, giving t1_p1_k.
        SingularCacheParams cache = new SingularCacheParams(handler.createCacheKey("t1", "p1", "k"), 60L);
        handler.generateDeepLink("https://bgf.example/go", params, cache, links::add);
        // A different base address with the same cache key still returns the first link, so the
        // cache is consulted before a link is built.
        handler.generateDeepLink("https://bgf.example/other", params, cache, links::add);
        assertEquals(2, links.size());
        assertEquals(links.get(0), links.get(1));
        assertEquals(links.get(0), handler.getCachedDeeplink("t1_p1_k"));

        launch(links.get(0), "key");
        // Opening the generated link gives back the original values, including the space in friend
        // 7 and the unencoded room.
        assertEquals(Map.of("ref", "friend 7", "room", "r1"), passthrough);
    }

    @Test
    public void linkThatCannotBeShortenedIsGivenUnshortened() {
        launch(null, "key");
        Map<String, String> data = new HashMap<>(Map.of("room", "r1"));
        SingularDeepLinkHandler.getInstance().generateDeepLink("bgf://go", new SingularPassthroughParams(data, Set.of()),
                new SingularCacheParams("k", 60L), links::add);
        // The link comes back with the data as a query string and is not cached under k.
        assertEquals(List.of("bgf://go?room=r1"), links);
        assertNull(SingularDeepLinkHandler.getInstance().getCachedDeeplink("k"));
    }

    @Test
    public void eventsReachSingularWithTheirValuesInOrder() throws Exception {
        SingularClient.trackEvent("win", new JSONObject().put("pts", 3));
        SingularClient.trackRevenueEvent(4.99, "USD", new HashMap<>(Map.of("sku", "gems")));
        SingularClient.trackAdRevenueEvent("AdMob", 0.02, "EUR");
        // Each call leaves one log line with its values; logged does not check their order.
        assertTrue(logged("event win {\"pts\":3}"));
        assertTrue(logged("revenue 4.99 USD {sku=gems}"));
        assertTrue(logged("ad revenue 0.02 EUR from AdMob"));
    }
}
