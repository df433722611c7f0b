/*
 * Supplies the host behaviour that Robolectric's simulated app lacks, for the example run. start
 * installs the startup provider and marks the active network as a connected, validated and
 * unmetered Wi-Fi network. runWork then drives the main looper and replays network callbacks until
 * WorkManager reports no unfinished work. stop clears the static WorkManager and AppInitializer
 * singletons. Call start before anything touches WorkManager, runWork after work is queued, and
 * stop last, so the next Application gets fresh singletons.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The part of the Android host that Robolectric leaves out: it installs the manifest's startup
 * provider (which initialises WorkManager), gives the device a validated network, and lets queued
 * work run, as a device would.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    public static Context start() {
        Context context = RuntimeEnvironment.getApplication();
        // The authority is the package name plus ".androidx-startup", under which androidx.startup
        // declares its provider; setting the provider up runs its initializers, including
        // WorkManager's, so WorkManager.getInstance works afterwards.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Every listed capability is set so that queued work is not held back, whichever network
        // constraint it carries: connected, unmetered, not roaming and so on.
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED}) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attaches the capabilities to the network Robolectric already reports as active; runWork
        // reads them back through getNetworkCapabilities for that same network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return context;
    }

    /** Runs the main looper and tells WorkManager of the network until no queued work is left. */
    public static void runWork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Work counts as unfinished while it is enqueued, running or blocked behind another
        // request; every other state lets the loop end.
        WorkQuery unfinished = WorkQuery.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED));
        // Allows 20 seconds of wall time; with the 20 ms pause per round, that is at most about a
        // thousand rounds before the AssertionError.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            // Idling first runs whatever WorkManager has posted to the main thread, before the
            // callbacks are replayed.
            shadowOf(Looper.getMainLooper()).idle();
            Network network = cm.getActiveNetwork();
            // Robolectric never calls the network callbacks that WorkManager waits for
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                // Reports the active network with the capabilities set in start, and as not
                // blocked, to every registered callback on each round.
                callback.onCapabilitiesChanged(network, cm.getNetworkCapabilities(network));
                callback.onBlockedStatusChanged(network, false);
            }
            // get blocks on the query's future; an empty list means every request has reached a
            // finished state.
            if (WorkManager.getInstance(context).getWorkInfos(unfinished).get().isEmpty()) {
                // One more idle runs any main-thread tasks the finishing work posted, before
                // control returns to the caller.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // Pauses between rounds so the loop does not spin while work is still in progress.
            Thread.sleep(20);
        }
        throw new AssertionError("queued work did not finish");
    }

    /** WorkManager and androidx.startup keep static singletons bound to the first Application. */
    public static void stop() throws Exception {
        // Both the default instance and the delegate are cleared, since either one, if left set,
        // would be handed back on the next run.
        Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        workManager.setAccessible(true);
        workManager.set(null, null);
        WorkManagerImpl.setDelegate(null);
        // Clearing the AppInitializer instance lets the next start run the startup initializers
        // again for the new Application.
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        initializer.set(null, null);
    }
}
