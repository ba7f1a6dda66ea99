package app.billing;

import android.app.Activity;
import android.location.Location;

/*
 * Runnable that passes an activity and a location to the ad manager.
 */
final class ShowAdsTask implements Runnable 
{
    /**
     * Keeps the callback rather than the AdManager, so run() reads owner.adManager when it
     * executes, not when the task is created.
     */
    ShowAdsTask(ShowAdsSettingsCallback callback, final Activity activity, final Location location)
    {
        owner = callback;
        this.activity = activity;
        this.location = location;
    }
    
    public final void run()
    {
        this.owner.adManager.showAdsIfNeeded(this.activity, this.location);
    }
    
    final ShowAdsSettingsCallback owner;
    final Activity activity;
    final Location location;
}
