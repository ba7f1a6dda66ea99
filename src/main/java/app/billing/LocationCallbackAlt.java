package app.billing;

import okhttp3.Callback;

/*
 * Settings callback of AdManager.requestAds; once the settings are loaded, its LocationUpdateTask
 * creates and requests the ads through this manager.
 */
abstract class LocationCallbackAlt implements Callback
{
    LocationCallbackAlt(AdManager adManager)
    {
        this.adManager = adManager;
    }

    final AdManager adManager;
}
