// Stand-in for the ad service's load callbacks; the stand-in ads never load, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
