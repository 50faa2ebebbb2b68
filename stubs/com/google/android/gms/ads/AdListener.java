// Stand-in for Google Mobile Ads, which is not to be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
