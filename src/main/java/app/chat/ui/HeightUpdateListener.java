/*
 * Applies each integer frame of a ValueAnimator as the search form's pixel height and asks the app
 * bar to lay out again, so the form grows or shrinks with the animation.
 */
package app.chat.ui;

import android.animation.ValueAnimator;

import java.util.Objects;

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Objects.requireNonNull(fragment);
        if (animation.getAnimatedValue() instanceof Integer) {
            fragment.searchForm.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            fragment.appBar.requestLayout();
        }
    }

    public HeightUpdateListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}
