package com.drasavo.customunityactivity;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityActivityTest {
    @Test
    public void launchBindsInstanceAndTracksForeground() {
        ActivityController<CustomUnityActivity> launch = Robolectric.buildActivity(CustomUnityActivity.class).setup();
        CustomUnityActivity activity = launch.get();
        assertSame(activity, CustomUnityActivity.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(CustomUnityActivity.isAppInForeground());
        launch.pause();
        assertFalse(CustomUnityActivity.isAppInForeground());
        launch.resume();
        assertTrue(CustomUnityActivity.isAppInForeground());
        launch.pause().stop().destroy();
        assertFalse(CustomUnityActivity.isAppInForeground());
    }
}
