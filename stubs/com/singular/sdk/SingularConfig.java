package com.singular.sdk;

import android.content.Intent;

/**
 * Stand-in for the Singular SDK's configuration (an attribution and link service, not rebuilt):
 * keeps the credentials, the launch intent and the handlers it is given.
 */
public class SingularConfig {
    final String apiKey;
    final String secret;
    Intent intent;
    SingularLinkHandler linkHandler;
    SingularDeviceAttributionHandler attributionHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.intent = intent;
        this.linkHandler = handler;
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.attributionHandler = handler;
        return this;
    }
}
