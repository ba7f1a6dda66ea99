/*
 * Click listener that runs an optional action callback, then detaches itself from the clicked
 * view.
 */
package app.alert;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final SnackbarBuilder.ActionCallback action;

    public ActionClickListener(SnackbarBuilder.ActionCallback action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (action != null)
            action.onAction();
        // Later clicks on this view do nothing.
        view.setOnClickListener(null);
    }
}
