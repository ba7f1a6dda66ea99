package app.alert;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.meldavio.infokrl.R;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Create a snackbar Helper.
 * This class helps to modify the design of the material snackbar.
 */
public class SnackbarBuilder {
    /**
     * Held weakly so the builder does not keep the view alive; every method that needs the view
     * returns null once it has been cleared.
     */
    public WeakReference<View> parentRef;
    /**
     * Stays null until make() runs; setAction() uses it without a check, so make() must come
     * first.
     */
    public Snackbar snackbar;

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Construct a new Snackbar helper.
     */
    public SnackbarBuilder(View parentView) {
        if(null == parentView) throw new IllegalArgumentException("parentReference can't be null");
        this.parentRef = new WeakReference<>(parentView);
    }

    /**
     * Set action to snackbar
     * @param label button label
     * @param listener action button
     * @return this builder, or null if the parent view is gone
     */
    public SnackbarBuilder setAction(String label, ActionCallback listener) {
        View view = parentRef.get();
        if(null == view) return null;

        // A null label falls back to the platform "OK" string, while an empty label hides the
        // action button entirely.
        if(null == label)
            label = view.getResources().getText(android.R.string.ok).toString();

        //button color
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView()
                .setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.white));
        ActionClickListener clickListener = new ActionClickListener(listener);
        snackbar.setAction(label, clickListener);
        // Having an action raises LENGTH_SHORT to LENGTH_LONG; any other length is left as it is.
        if(snackbar.getDuration() == Snackbar.LENGTH_SHORT)
            snackbar.setDuration(Snackbar.LENGTH_LONG);
        return this;
    }

    /**
     * Make any text snackbar
     * @param text Content to show on your snackbar view. It is informative.
     * @param type Context-related snackbar
     * @return If success Snackbar, otherwise will send a null SnackbarBuilder.
     */
    @SuppressLint("RtlHardcoded")
    public SnackbarBuilder make(String text, int type) {
        View view = parentRef.get();
        if(null == view) return null;

        // Snackbar.make walks up from the given view to a CoordinatorLayout or the decor content
        // view, and throws IllegalArgumentException when there is none.
        snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        // This is the default length. The type below may raise it to LONG or INDEFINITE, and
        // setAction() may later raise SHORT to LONG.
        snackbar.setDuration(Snackbar.LENGTH_SHORT);

        final TextView message = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Fails here with a clear message if the inflated layout has no snackbar_text view.
        Objects.requireNonNull(message, "Unable to find text view in snack bar");

        // Text color always white
        message.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.white));
        message.setGravity(Gravity.LEFT);
        message.setMaxLines(3);
        // text must be non-null. The cap equals the message's own length, so a 42-character
        // message allows 42. Empty text gets no filter, because a zero-length cap would reject any
        // text set later.
        if(text.length() > 0) {
            message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(text.length()) });
        }

        // type 2: error, 3: warning, 1: information
        if(type == 2) {
            // Errors and warnings stay until dismissed, information lasts LONG, and any other type
            // keeps SHORT and the layout's own background.
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.alert_error));
        } else if(type == 3) {
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.alert_warning));
        } else if(type == 1) {
            snackbar.setDuration(Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.theme_material_navigation_bar));
        }
        return this;
    }

    /**
     * Show snackbar
     */
    public void show() {
        // Does nothing before make(). The snackbar manager queues it, or refreshes its timeout if
        // it is already showing.
        if(null != snackbar) {
            snackbar.show();
        }
    }

    /**
     * Hide / close / dismiss snackbar
     */
    public void dismiss() {
        // DISMISS_EVENT_MANUAL is one of the two events SnackbarCallback.onDismissed() skips when
        // deciding whether to run the dismiss action.
        if(null != snackbar) {
            // manual dismiss (DISMISS_EVENT_MANUAL)
            snackbar.dismiss();
        }
    }
}
