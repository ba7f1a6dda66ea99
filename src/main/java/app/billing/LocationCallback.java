package app.billing;

import okhttp3.Callback;

/*
 * Settings callback of AdManager.checkAndShowAds; once the settings are loaded, its LocationTask
 * shows the ads through this manager.
 */
abstract class LocationCallback implements Callback
{
    LocationCallback(AdManager adManager)
    {
        this.adManager = adManager;
    }

    final AdManager adManager;
}
