/*
 * Ends the search form's expand animation in its natural height. The form is shown as the
 * animation starts, and when it ends its height is reset to WRAP_CONTENT, the app bar is laid out
 * again, and the listeners are removed.
 */
package app.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ExpandAnimationListener extends AnimatorListenerAdapter {
    public final SearchMonitorFragment fragment;

    public ExpandAnimationListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ViewGroup.LayoutParams layoutParam = fragment.searchForm.getLayoutParams();
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        fragment.appBar.requestLayout();
        animator.removeAllListeners();
    }
    @Override
    public void onAnimationStart(Animator animator) {
        fragment.searchForm.setVisibility(View.VISIBLE);
    }
}
