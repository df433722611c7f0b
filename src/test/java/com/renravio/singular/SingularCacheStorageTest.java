/*
 * Checks that SingularCacheStorage's deep-link cache survives a simulated restart. reopened clears
 * the singletons through freshProcess, then open sets the context and reloads from the
 * SingularCacheStorage preferences, dropping expired entries on the way.
 */
package com.renravio.singular;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SingularCacheStorageTest extends SingularTestBase {
    private Context context;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        SingularCacheStorage.getInstance().setContext(context);
        SingularCacheStorage.getInstance().loadCacheFromStorage();
    }

    private SingularCacheStorage reopened() throws Exception {
        // Nulls the singletons and their preferences, so open reads storage as a new process
        // would.
        freshProcess();
        open();
        return SingularCacheStorage.getInstance();
    }

    @Test
    public void entriesPersistAcrossAReloadAndExpiredOnesAreDropped() throws Exception {
        SingularCacheStorage storage = SingularCacheStorage.getInstance();
        storage.setCacheMapping("live", "https://l/1", new Date(System.currentTimeMillis() + 60_000));
        // A null expiry keeps the entry, as its survival across the reload shows.
        storage.setCacheMapping("default", "https://l/2", null);
        // Adds an entry named old straight into the stored JSON with expiryTime 1, going around
        // setCacheMapping; the reload drops it, leaving two.
        context.getSharedPreferences("SingularCacheStorage", 0).edit().putString("DeepLink_CacheMappings",
                new org.json.JSONObject(context.getSharedPreferences("SingularCacheStorage", 0)
                        .getString("DeepLink_CacheMappings", "{}")).put("old",
                        new org.json.JSONObject().put("url", "https://l/3").put("expiryTime", 1L)).toString()).commit();

        storage = reopened();
        assertEquals(2, storage.getCacheSize());
        assertEquals("https://l/1", storage.getCacheMapping("live").get("url"));
        assertEquals("https://l/2", storage.getCacheMapping("default").get("url"));
        assertNull(storage.getCacheMapping("old"));

        // An entry set with an expiry already past is neither returned nor counted.
        storage.setCacheMapping("gone", "https://l/4", new Date(System.currentTimeMillis() - 1));
        assertNull(storage.getCacheMapping("gone"));
        assertEquals(2, storage.getCacheSize());
    }

    @Test
    public void removeAndClearPersist() throws Exception {
        SingularCacheStorage storage = SingularCacheStorage.getInstance();
        storage.setCacheMapping("a", "https://l/a", null);
        storage.setCacheMapping("b", "https://l/b", null);
        storage.removeCacheMapping("a");
        assertEquals(1, reopened().getCacheSize());
        // clearAllCache on one reopened instance reaches storage, as the next reopen finds
        // nothing.
        reopened().clearAllCache();
        assertEquals(0, reopened().getCacheSize());
    }
}
