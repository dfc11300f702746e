/*
 * Stand-in for the Play services advertising-id client
 * (com.google.android.gms:play-services-ads-identifier), which no served registry offers. There is
 * no ad service here: the answer carries no id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
