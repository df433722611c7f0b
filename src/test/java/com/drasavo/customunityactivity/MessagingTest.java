/*
 * Checks the push path: the stats FirebaseMessageReceiver sends, and what the service registered
 * for MESSAGING_EVENT does with a message in the foreground and in the background. message builds
 * an FCM-style bundle, and receive finds the handling service through the package manager and
 * feeds it a RECEIVE intent. unityGot searches the Unity log tag for what reached the game. In the
 * foreground a message goes to Unity with an in_app label; in the background it is posted as a
 * notification whose id is the hash of TY and whose tap intent carries the data, unless its
 * channel is disabled.
 */
package com.drasavo.customunityactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * NATIVE graphics lets the notifications' large icons be decoded and their pixels read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingTest extends PluginTestBase {
    private NotificationManager notifications;
    private ActivityController<CustomUnityActivity> game;

    @Before
    public void launchGame() {
        storeUser();
        notifications = context.getSystemService(NotificationManager.class);
        // chan is enabled at high importance and off has importance NONE, which the blocked cases
        // rely on.
        notifications.createNotificationChannel(new NotificationChannel("chan", "Chan", NotificationManager.IMPORTANCE_HIGH));
        notifications.createNotificationChannel(new NotificationChannel("off", "Off", NotificationManager.IMPORTANCE_NONE));
        // The game starts in the foreground; background tests pause and stop it first.
        game = Robolectric.buildActivity(CustomUnityActivity.class).setup();
    }

    /** An FCM data message with a notification payload on the given channel (null: data only). */
    private static Bundle message(String channel, String image) {
        Bundle extras = new Bundle();
        extras.putString("TY", "promo");
        extras.putString("SF", "sale7");
        if (channel != null) {
            // A gcm.n.e of "1" marks the bundle as carrying a notification payload, whose title,
            // body, channel and image are read from the other gcm.n. keys.
            extras.putString("gcm.n.e", "1");
            extras.putString("gcm.n.title", "Sale");
            extras.putString("gcm.n.body", "Half price");
            extras.putString("gcm.n.android_channel_id", channel);
            if (image != null) {
                extras.putString("gcm.n.image", image);
            }
        }
        return extras;
    }

    /** Delivers as FCM does: to the one service that the package manager resolves for MESSAGING_EVENT. */
    @SuppressWarnings("unchecked")
    private void receive(Bundle message) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Resolving through the package manager picks whichever service the manifest declares for
        // the action, so the test covers that registration rather than a class it names.
        Class<?> handler = Class.forName(context.getPackageManager().resolveService(event, 0).serviceInfo.name);
        ((FirebaseMessagingService) Robolectric.setupService((Class<? extends Service>) handler))
                .handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message));
    }

    private static boolean unityGot(String text) {
        // Any log line under the Unity tag that contains the text counts as a match.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void firebaseReceiverRecordsByForegroundAndChannel() throws Exception {
        // The receiver is called directly with RemoteMessage objects, bypassing the intent path
        // that receive uses.
        FirebaseMessageReceiver receiver = Robolectric.setupService(FirebaseMessageReceiver.class);
        receiver.onMessageReceived(new RemoteMessage(message(null, null)));
        // A data-only message while the game is in front is an impression labelled in_app plus TY,
        // here in_apppromo.
        assertTrue(nextStat().matches(stat("impression", "in_apppromo", "")));
        game.pause().stop();
        receiver.onMessageReceived(new RemoteMessage(message("chan", null)));
        assertTrue(nextStat().matches(stat("impression", "promo", "")));
        receiver.onMessageReceived(new RemoteMessage(message("off", null)));
        // On the disabled channel the receiver reports blocked, with 1_0 as the third field,
        // instead of an impression.
        assertTrue(nextStat().matches(stat("blocked", "promo", "1_0")));
        // After destroy there is no activity at all, and the message still counts as a background
        // impression on chan.
        game.destroy();
        receiver.onMessageReceived(new RemoteMessage(message("chan", null)));
        assertTrue(nextStat().matches(stat("impression", "promo", "")));
    }

    @Test
    public void foregroundMessageGoesToUnity() throws Exception {
        receive(message("chan", null));
        // The data reaches Unity as JSON text, so SF appears as a quoted key and value.
        assertTrue(unityGot("\"SF\":\"sale7\""));
        // Through the resolved service the label uses SF, in_appsale7, whereas
        // FirebaseMessageReceiver above labels with TY.
        assertTrue(nextStat().matches(stat("impression", "in_appsale7", "")));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void backgroundMessagePostsNotificationWithData() throws Exception {
        game.pause().stop();
        receive(message("chan", null));
        assertTrue(nextStat().matches(stat("impression", "sale7", "")));
        // The notification id is TY's String.hashCode, so messages with the same TY replace each
        // other while different TY values coexist; the daily message below gets its own id.
        Notification shown = shadowOf(notifications).getNotification("promo".hashCode());
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chan", shown.getChannelId());
        // No image URL was given, so the large icon is the bundled image, checked by its centre
        // pixel.
        Bitmap bundled = shown.getLargeIcon().getBitmap();
        assertEquals(Color.rgb(30, 90, 200), bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2));
        Bundle daily = message("chan", null);
        daily.putString("TY", "daily");
        daily.putString("SF", "bonus3");
        receive(daily);
        // nextStat is only drained here so that later reads stay aligned; its value is not
        // checked.
        nextStat();
        // The daily notification's tap intent carries its own SF, bonus3, separate from the promo
        // one.
        assertEquals("bonus3", shadowOf(shadowOf(notifications).getNotification("daily".hashCode()).contentIntent).getSavedIntent().getStringExtra("SF"));
        // shown is the earlier promo notification; its tap intent still holds sale7 and promo
        // after the daily one was posted.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CustomUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("sale7", tap.getStringExtra("SF"));
        assertEquals("promo", tap.getStringExtra("TY"));
    }

    @Test
    public void backgroundDataOnlyMessagePostsNotificationFromData() throws Exception {
        game.pause().stop();
        Bundle dataOnly = message(null, null);
        // Without a notification payload, the title, body and channelName data keys build the
        // notification instead.
        dataOnly.putString("title", "Sale");
        dataOnly.putString("body", "Half price");
        dataOnly.putString("channelName", "chan");
        receive(dataOnly);
        assertTrue(nextStat().matches(stat("impression", "sale7", "")));
        Notification shown = shadowOf(notifications).getNotification("promo".hashCode());
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("chan", shown.getChannelId());
    }

    @Test
    public void backgroundMessageOnDisabledChannelRecordsOnly() throws Exception {
        game.pause().stop();
        receive(message("off", null));
        // The service path reports blocked with the SF label, sale7, and the same 1_0 field as the
        // receiver.
        assertTrue(nextStat().matches(stat("blocked", "sale7", "1_0")));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newTokenIsHandedOn() {
        Robolectric.setupService(RemoteMsgListenerService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        // The token from the NEW_TOKEN intent appears under the Unity log tag.
        assertTrue(unityGot("tok-1"));
    }

    @Test
    public void imageIsFetchedAndCroppedToACircle() throws Exception {
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes a free loopback port; the URLs below are built from the port actually
        // bound.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        // broken.png answers 200 with four bytes that are not an image, so decoding it fails.
        images.createContext("/broken.png", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        images.start();
        Bundle broken = message("chan", "http://127.0.0.1:" + images.getAddress().getPort() + "/broken.png");
        // TY daily gives the broken-image message a different notification id from the promo one,
        // so both stay posted and can be checked.
        broken.putString("TY", "daily");
        // The finally block stops the server even when receiving throws.
        try {
            game.pause().stop();
            receive(message("chan", "http://127.0.0.1:" + images.getAddress().getPort() + "/img.png"));
            nextStat();
            receive(broken);
            nextStat();
        } finally {
            images.stop(0);
        }
        Bitmap icon = shadowOf(notifications).getNotification("promo".hashCode()).getLargeIcon().getBitmap();
        // The 40×40 red source keeps its width, is red at the centre (20, 20) and fully
        // transparent at the corner (0, 0), which lies outside the circle of radius 20.
        assertEquals(40, icon.getWidth());
        assertEquals(Color.RED, icon.getPixel(20, 20));
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        Bitmap bundled = shadowOf(notifications).getNotification("daily".hashCode()).getLargeIcon().getBitmap();
        // A failed download falls back to the same bundled icon as a message with no image.
        assertEquals(Color.rgb(30, 90, 200), bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2));
    }
}
