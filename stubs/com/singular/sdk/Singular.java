package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Singular SDK (an attribution and link service, not rebuilt). It resolves the
 * link that launched the app from the link itself: the "_p" query parameter is the passthrough,
 * the other query parameters are the attribution. Short links are the base link with the
 * passthrough as its "_p" parameter, so opening one resolves back through init. What the service
 * would be sent is logged with its values (tag "Singular").
 */
public class Singular {
    private static final String TAG = "Singular";
    static final String PASSTHROUGH = "_p";

    public static void init(Context context, SingularConfig config) {
        if (TextUtils.isEmpty(config.apiKey) || TextUtils.isEmpty(config.secret)) {
            throw new IllegalArgumentException("Singular needs an API key and secret");
        }
        // Only the launch intent's own data is read, so deferred links that the Singular service
        // would resolve later never reach the handlers here.
        Uri link = config.intent == null ? null : config.intent.getData();
        if (link == null || link.isOpaque()) {
            return;
        }
        Map<String, Object> attribution = new HashMap<>();
        for (String name : link.getQueryParameterNames()) {
            if (!PASSTHROUGH.equals(name)) {
                attribution.put(name, link.getQueryParameter(name));
            }
        }
        String passthrough = link.getQueryParameter(PASSTHROUGH);
        if (passthrough != null && config.linkHandler != null) {
            config.linkHandler.onResolved(new SingularLinkParams(passthrough));
        }
        if (!attribution.isEmpty() && config.attributionHandler != null) {
            config.attributionHandler.onDeviceAttributionInfoReceived(attribution);
        }
    }

    public static void createReferrerShortLink(String baseLink, String referrerName, String referrerId,
                                               JSONObject passthroughParams, ShortLinkHandler handler) {
        String scheme = baseLink == null ? null : Uri.parse(baseLink).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            handler.onError("not an http(s) link: " + baseLink);
            return;
        }
        try {
            String passthrough = URLEncoder.encode(passthroughParams.toString(), "UTF-8");
            handler.onSuccess(baseLink + (baseLink.contains("?") ? "&" : "?") + PASSTHROUGH + "=" + passthrough);
        } catch (UnsupportedEncodingException e) {
            handler.onError(e.getMessage());
        }
    }

    public static void setFCMDeviceToken(String token) {
        Log.i(TAG, "FCM device token: " + token);
    }

    public static void eventJSON(String name, JSONObject args) {
        Log.i(TAG, "event " + name + " " + args);
    }

    public static void revenue(String currency, double amount, Map<String, Object> attributes) {
        Log.i(TAG, "revenue " + amount + " " + currency + " " + attributes);
    }

    public static void adRevenue(SingularAdData data) {
        Log.i(TAG, "ad revenue " + data.revenue + " " + data.currency + " from " + data.adPlatform);
    }
}
