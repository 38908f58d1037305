// Stand-in for the ads SDK's entry point (the ad service can't be reached from here): it only
// keeps the request configuration the app sets.
package com.google.android.gms.ads;

public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
