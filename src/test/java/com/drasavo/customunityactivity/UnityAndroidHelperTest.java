/*
 * Exercises UnityAndroidHelper's static key-value store against a launched CustomUnityActivity:
 * each value type round-trips, lands in shared preferences and can be deleted, and each getter
 * converts a value stored as another type.
 */
package com.drasavo.customunityactivity;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UnityAndroidHelperTest extends PluginTestBase {
    @Before
    public void launch() {
        Robolectric.buildActivity(CustomUnityActivity.class).setup();
    }

    @Test
    public void valuesRoundTripAndDelete() {
        UnityAndroidHelper.setBoolForKey("b", true);
        UnityAndroidHelper.setIntegerForKey("i", -7);
        UnityAndroidHelper.setFloatForKey("f", 2.5f);
        UnityAndroidHelper.setDoubleForKey("d", 0.1);
        UnityAndroidHelper.setStringForKey("s", "hello");
        assertTrue(UnityAndroidHelper.getBoolForKey("b", false));
        assertEquals(-7, UnityAndroidHelper.getIntegerForKey("i", 0));
        assertEquals(2.5f, UnityAndroidHelper.getFloatForKey("f", 0), 0);
        // 0.1 comes back as 0.10000000149011612, the value of 0.1f widened to double, so doubles
        // are kept only at float precision.
        assertEquals(0.10000000149011612, UnityAndroidHelper.getDoubleForKey("d", 0), 0);
        assertEquals("hello", UnityAndroidHelper.getStringForKey("s", ""));
        assertEquals("hello", context.getSharedPreferences("BGFUnityPrefsFile", 0).getString("s", null));
        UnityAndroidHelper.deleteValueForKey("s");
        // After deletion the getter returns the caller's default.
        assertEquals("gone", UnityAndroidHelper.getStringForKey("s", "gone"));
    }

    @Test
    public void gettersFallBackOnAnotherStoredType() {
        UnityAndroidHelper.setStringForKey("s", "true");
        UnityAndroidHelper.setIntegerForKey("i", 5);
        UnityAndroidHelper.setFloatForKey("f", -2.9f);
        UnityAndroidHelper.setBoolForKey("t", true);
        UnityAndroidHelper.setBoolForKey("no", false);
        UnityAndroidHelper.setStringForKey("n", "12");
        // Traced conversions: the string "true", int 5 and float -2.9 all read as true. Read as an
        // int, -2.9 gives -2, so the fraction is cut toward zero. true and false read as 1 and 0.
        assertTrue(UnityAndroidHelper.getBoolForKey("s", false));
        assertTrue(UnityAndroidHelper.getBoolForKey("i", false));
        assertTrue(UnityAndroidHelper.getBoolForKey("f", false));
        assertEquals(12, UnityAndroidHelper.getIntegerForKey("n", 0));
        assertEquals(-2, UnityAndroidHelper.getIntegerForKey("f", 0));
        assertEquals(1, UnityAndroidHelper.getIntegerForKey("t", 0));
        assertEquals(0, UnityAndroidHelper.getIntegerForKey("no", 0));
        assertEquals(12f, UnityAndroidHelper.getFloatForKey("n", 0), 0);
        assertEquals(5f, UnityAndroidHelper.getFloatForKey("i", 0), 0);
        assertEquals(1f, UnityAndroidHelper.getFloatForKey("t", 0), 0);
        // A stored false gives the caller's default of 9f for a float, not 0, unlike the integer
        // getter.
        assertEquals(9f, UnityAndroidHelper.getFloatForKey("no", 9f), 0);
        assertEquals("5", UnityAndroidHelper.getStringForKey("i", ""));
    }
}
