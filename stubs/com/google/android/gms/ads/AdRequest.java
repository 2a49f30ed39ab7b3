/*
 * Stand-in for the ad service's SDK, which is not rebuilt here: a request for a banner.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
