package app.billing;

import okhttp3.Callback;

/*
 * Settings callback of AdManager.requestAds; once the settings are loaded, its RequestAdsTask
 * creates and requests the ads through this manager.
 */
abstract class RequestAdsSettingsCallback implements Callback
{
    RequestAdsSettingsCallback(AdManager adManager)
    {
        this.adManager = adManager;
    }

    final AdManager adManager;
}
