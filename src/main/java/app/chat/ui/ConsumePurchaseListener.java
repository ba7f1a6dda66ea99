/*
 * Asks the user to confirm consuming a purchase from a settings preference. The confirming button
 * hands the work to a BackupConfirmListener built with the same fragment.
 */
package app.chat.ui;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.PreferencesActivity;

public final class ConsumePurchaseListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ConsumePurchaseListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesActivity activity = fragment.activityRef.get();
        // No dialog appears unless the activity is still reachable and its purchasing flag is set.
        if (null != activity && activity.purchasing) {
            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(activity);
            confirmationDialog.setTitle(R.string.iap_dialog_title_confirm);
            confirmationDialog.setMessage(R.string.iap_dialog_message_consume);
            confirmationDialog.setPositiveButton(android.R.string.yes, new BackupConfirmListener(fragment));
            // A null listener still lets the negative button close the dialog, with nothing else
            // done.
            confirmationDialog.setNegativeButton(android.R.string.no, null);
            confirmationDialog.create();
            confirmationDialog.show();
        }

        // False leaves the click to the preference's default handling.
        return false;
    }
}
