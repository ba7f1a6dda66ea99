/*
 * Dialog preference whose seek bar edits an int stored under the preference's key. For the
 * refresh-interval key, onBindDialogView loads the stored value (default 20), limits the bar to
 * 0–50 and keeps the message showing the value plus 10. The listener updates interval as the bar
 * moves. onDialogClosed saves interval only when the dialog is confirmed.
 */
package com.meldavio.infokrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference dialog with seek bar.
 */
public class SeekBarDialogPreference extends DialogPreference {
    public final SharedPreferences prefs;
    /**
     * Holds the raw seek bar progress (0–50), not the displayed value that adds 10.
     */
    public int interval = 0;

    /**
     * Initializes
     *
     * @param context Context.
     * @param attrs   XML attributes.
     */
    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void onBindDialogView(View view) {
        final TextView messageView = view.findViewById(android.R.id.message);
        SeekBar seekBar = view.findViewById(R.id.common_seekbar_dialog_seekbar);

        // For any other key no listener or maximum is set, and the bar shows whatever interval
        // already holds (0 at first).
        if (seekBar != null) {
            if (TextUtils.equals(getKey(), getContext().getText(R.string.preference_key_refresh_interval))) {
                // With the default 20 the message shows 30.
                interval = prefs.getInt(getKey(), 20);
                setDialogMessage(String.format(
                        getContext().getString(R.string.preference_refresh_interval_message),
                        interval + 10));
                // Progress 0–50 is shown as 10–60.
                seekBar.setMax(50);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        interval = progress;
                        messageView.setText(String.format(
                                getContext().getString(R.string.preference_refresh_interval_message),
                                progress + 10));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Also kept by onProgressChanged, so progress changed without touch is
                        // saved too.
                        interval = seekBar.getProgress();
                    }
                });
            }

            // The listener is already attached, so a change here also refreshes the message; a
            // value of 0 on a fresh bar fires no change.
            seekBar.setProgress(interval);
        }

        // Called last because the superclass fills the message view from the dialog message set
        // above.
        super.onBindDialogView(view);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            SharedPreferences.Editor editor = prefs.edit();
            // Stores the raw progress, so readers must add 10 themselves to get the displayed
            // value.
            editor.putInt(getKey(), interval);
            editor.apply();
        }
        super.onDialogClosed(positiveResult);
    }
}
