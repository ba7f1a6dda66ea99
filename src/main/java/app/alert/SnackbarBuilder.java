package app.alert;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.meldavio.infokrl.R;

import e.c.b.c.x.o;
import e.c.b.c.x.p;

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
    public SnackbarBuilder(View viewReference) {
        if(null == viewReference) throw new IllegalArgumentException("parentReference can't be null");
        this.parentRef = new WeakReference<>(viewReference);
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
        ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getActionView()
                .setTextColor(d.h.c.a.b(view.getContext(), android.R.color.white));
        ActionClickListener clickListener = new ActionClickListener(listener);
        TextView actionView = ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getActionView();
        if(!TextUtils.isEmpty(label)) {
            snackbar.s = true;
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(label);
            actionView.setOnClickListener(new o(snackbar, clickListener));
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            snackbar.s = false;
        }
        // Having an action raises LENGTH_SHORT to LENGTH_LONG; any other length reported by i() is
        // left as it is.
        if(snackbar.i() == Snackbar.LENGTH_SHORT)
            snackbar.e_4 = Snackbar.LENGTH_LONG;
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

        ViewGroup parent = null;

        ViewParent parentView;
        View v = view;
        // Walks up from the given view. The first CoordinatorLayout wins and the decor content
        // frame ends the search. Any other FrameLayout is only a fallback, so the outermost one
        // passed on the way is kept.
        do {
            if(v instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                parent = (ViewGroup) v;
                break;
            } else if(v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    parent = (ViewGroup) v;
                    break;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    parent = (ViewGroup) v;
                }
            }

            // Else, we will loop and crawl up the view hierarchy and try to find a parent
            if(null != (parentView = v.getParent()) && parentView instanceof View) {
                v = (View) parentView;
            } else {
                // Stops at the top of the hierarchy, or when the parent is not a View.
                v = null;
            }
        } while(null != v);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        if(null == parent) {
            // Reached only when no FrameLayout or CoordinatorLayout exists anywhere above the
            // given view.
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final SnackbarContentLayout content;

        // Use the material layout when the theme defines the snackbar button style attributes
        TypedArray themeAttributes = parent.getContext().obtainStyledAttributes(Snackbar.t);
        // Both attributes read from Snackbar.t must resolve for the mtrl layout to be used; if
        // either comes back as -1, the design layout is inflated instead.
        int mActionTextColorAlpha = themeAttributes.getResourceId(0, -1);
        int mMaxInlineActionWidth = themeAttributes.getResourceId(1, -1);
        // TypedArray must be recycled once read and not touched afterwards.
        themeAttributes.recycle();

        content = (SnackbarContentLayout) inflater.inflate(
                mActionTextColorAlpha != -1 && mMaxInlineActionWidth != -1
                        ? R.layout.mtrl_layout_snackbar_include
                        : R.layout.design_layout_snackbar_include, parent, false);

        snackbar = new Snackbar(parent, content, content);
        ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setText(text);
        // This is the default length. The type below may raise it to LONG or INDEFINITE, and
        // setAction() may later raise SHORT to LONG.
        snackbar.e_4 = Snackbar.LENGTH_SHORT;

        final TextView message = (TextView) snackbar.c.findViewById(R.id.snackbar_text);
        // Fails here with a clear message if the inflated layout has no snackbar_text view.
        Objects.requireNonNull(message, "Unable to find text view in snack bar");

        // Text color always white
        message.setTextColor(d.h.c.a.b(view.getContext(), android.R.color.white));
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
            snackbar.e_4 = Snackbar.LENGTH_INDEFINITE;
            snackbar.c.setBackgroundColor(d.h.c.a.b(view.getContext(), R.color.alert_error));
        } else if(type == 3) {
            snackbar.e_4 = Snackbar.LENGTH_INDEFINITE;
            snackbar.c.setBackgroundColor(d.h.c.a.b(view.getContext(), R.color.alert_warning));
        } else if(type == 1) {
            snackbar.e_4 = Snackbar.LENGTH_LONG;
            snackbar.c.setBackgroundColor(d.h.c.a.b(view.getContext(), R.color.theme_material_navigation_bar));
        }
        return this;
    }

    /**
     * Show snackbar
     */
    public void show() {
        // Does nothing before make(). The whole check and update runs under the manager.a lock, so
        // fields c and d are read and changed as one step.
        if(null != snackbar) {
            // queue the snackbar in the snackbar manager, or refresh its timeout if it is already showing
            p manager = p.b();
            int duration = snackbar.i();
            p.b callback = snackbar.n;
            synchronized (manager.a) {
                // When this callback is already the one held in c, only its duration is refreshed
                // and its pending messages are removed before g runs.
                if (manager.c(callback)) {
                    p.c_2 current = manager.c;
                    current.b = duration;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.g(manager.c);
                } else {
                    // Otherwise the entry in d is reused if it already holds this callback, or is
                    // replaced with a new one.
                    if (manager.d(callback)) {
                        manager.d.b = duration;
                    } else {
                        manager.d = new p.c_2(duration, callback);
                    }
                    // c is cleared and h called only when c is empty or a(current, 4) returns
                    // false.
                    p.c_2 current = manager.c;
                    // 4: the current snackbar is replaced by the next one
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null;
                        manager.h();
                    }
                }
            }
        }
    }

    /**
     * Hide / close / dismiss snackbar
     */
    public void dismiss() {
        // Code 3 is one of the two codes SnackbarCallback.a() skips when deciding whether to run
        // the dismiss action.
        if(null != snackbar) {
            // 3: manual dismiss
            snackbar.b(3);
        }
    }
}
