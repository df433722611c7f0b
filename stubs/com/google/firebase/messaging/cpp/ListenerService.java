package com.google.firebase.messaging.cpp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Stand-in for Firebase's C++/Unity messaging listener (not served): hands each message's data and
 * each new token to the game's Unity side.
 */
public class ListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        UnityPlayer.UnitySendMessage("FirebaseMessaging", "OnMessageReceived", new JSONObject(message.getData()).toString());
    }

    @Override
    public void onNewToken(String token) {
        UnityPlayer.UnitySendMessage("FirebaseMessaging", "OnTokenReceived", token);
    }
}
