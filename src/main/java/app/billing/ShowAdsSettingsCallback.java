package app.billing;

import okhttp3.Callback;

/*
 * Settings callback of AdManager.checkAndShowAds; once the settings are loaded, its ShowAdsTask
 * shows the ads through this manager.
 */
abstract class ShowAdsSettingsCallback implements Callback
{
    ShowAdsSettingsCallback(AdManager adManager)
    {
        this.adManager = adManager;
    }

    final AdManager adManager;
}
