/*
 * Shared multi-choice listener whose onClick does nothing, so ticks only change the dialog's own
 * checks.
 */
package app.chat.ui;

import android.content.DialogInterface;

public final class NoOpChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public static final NoOpChoiceListener instance = new NoOpChoiceListener();

    @Override
    public final void onClick(DialogInterface dialog, int option, boolean enabled) {
    }

}
