/*
 * While the activity's purchasing flag is set, asks the billing helper to query product details
 * again. With no reachable activity or with the flag off, it does nothing.
 */
package app.chat.ui;

import android.preference.Preference;

import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class RestorePurchaseListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public RestorePurchaseListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesActivity activity = fragment.activityRef.get();
        if (null != activity && activity.purchasing) {
            activity.billingHelper.querySkuDetails();
        }

        return false;
    }
}
