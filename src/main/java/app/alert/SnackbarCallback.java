package app.alert;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarCallback extends Snackbar.Callback {
    public final SnackbarBuilder.ActionCallback showAction;
    public final SnackbarBuilder.ActionCallback dismissAction;

    public SnackbarCallback(SnackbarBuilder builder, SnackbarBuilder.ActionCallback show, SnackbarBuilder.ActionCallback dismiss) {
        showAction = show;
        dismissAction = dismiss;
    }

    @Override
    public void onShown(Snackbar snackbar) {
        if (null != showAction)
            showAction.onAction();
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // The callback removes itself from the snackbar's list first, so later events on the same
        // snackbar no longer reach it.
        snackbar.removeCallback(this);
        // no dismiss action when closed by its action button or manually
        switch (event) {
            case DISMISS_EVENT_ACTION: break;
            case DISMISS_EVENT_MANUAL: break;
            // Any other event code runs the dismiss action, if one was given.
            default: {
                if (null != dismissAction)
                    dismissAction.onAction();
            }
        }
    }
}
