/*
 * Shows a full-screen interstitial ad over a plain layout. The ad is requested in onCreate, and
 * the listener displays it as soon as loading completes; back simply finishes the activity.
 */
package com.melbemex.birthdaypipframes;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ShowAdd extends Activity {
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_layout);
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.full));
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
        } catch (Exception e) {
        }

        // loadAd does not block, so the ad is shown once it reports loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Leaves the screen directly, whether or not the ad has appeared yet.
        finish();
    }
}
