package app.alert;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class SnackbarCallback extends Snackbar.a {
    public final SnackbarBuilder.ActionCallback showAction;
    public final SnackbarBuilder.ActionCallback dismissAction;

    public SnackbarCallback(SnackbarBuilder builder, SnackbarBuilder.ActionCallback show, SnackbarBuilder.ActionCallback dismiss) {
        showAction = show;
        dismissAction = dismiss;
    }

    @Override
    public void b(Object object) {
        if (null != showAction)
            showAction.onAction();
    }

    @Override
    public void a(Object object, int event) {
        // The callback removes itself from the snackbar's list first, so later events on the same
        // snackbar no longer reach it.
        List<BaseTransientBottomBar.f_2<Snackbar>> callback = ((Snackbar) object).l;
        if (callback != null) {
            callback.remove(this);
        }
        // no dismiss action when closed by its action button (1) or manually (3)
        switch (event) {
            case 1: break;
            case 3: break;
            // Any event code other than 1 or 3 runs the dismiss action, if one was given.
            default: {
                if (null != dismissAction)
                    dismissAction.onAction();
            }
        }
    }
}
