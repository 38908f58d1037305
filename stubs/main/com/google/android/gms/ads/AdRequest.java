// Stand-in for the ads SDK's ad request (the ad service can't be reached from here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
