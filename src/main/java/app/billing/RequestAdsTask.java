/*
 * Runnable that uses the owning callback's ad manager. It loads the banner and the interstitial
 * only when each is still null, then makes an ad request for the given location.
 */
package app.billing;

import android.app.Activity;
import android.location.Location;

final class RequestAdsTask implements Runnable {
    
    RequestAdsTask(RequestAdsSettingsCallback callback, Activity activity, Location location) {
        this.owner = callback;
        this.activity = activity;
        this.location = location;
    }
    
    public final void run() {
        final Activity activity = this.activity;
        final Location location = this.location;
        
        final AdManager adManager = this.owner.adManager;
        // These null checks stop repeated runs from reloading ads that already exist.
        if (adManager.bannerAd == null) adManager.loadBanner(activity);
        if (adManager.interstitialAd == null) adManager.loadInterstitial(activity);
        adManager.loadAdRequest(location);
    }
    
    final RequestAdsSettingsCallback owner;
    final Activity activity;
    final Location location;
}
