// Stand-in for the ad service's AdRequest (play-services-ads is not served here): no ad is ever
// requested with it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
