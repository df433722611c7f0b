/*
 * Before every test, sets the instance fields of SingularClient, SingularDeepLinkHandler and
 * SingularCacheStorage to null by reflection, so no object from an earlier test is reused.
 */
package com.renravio.singular;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a fresh app process: no singleton of the wrapper survives. */
@RunWith(RobolectricTestRunner.class)
public abstract class SingularTestBase {
    @Before
    public void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {SingularClient.class, SingularDeepLinkHandler.class, SingularCacheStorage.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // sharedPreferences is a separate static on SingularCacheStorage and is reset too, so no
        // handle from a previous test is kept.
        Field preferences = SingularCacheStorage.class.getDeclaredField("sharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }
}
