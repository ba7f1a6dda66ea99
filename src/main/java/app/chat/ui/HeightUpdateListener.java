package app.chat.ui;

import android.animation.ValueAnimator;

import java.util.Objects;

/**
 * Applies each animated height to the search form and relayouts the app bar. Values that are not
 * Integer are ignored.
 */
public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SearchMonitorFragment fragment;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        SearchMonitorFragment search = this.fragment;
        Objects.requireNonNull(search);
        if (animation.getAnimatedValue() instanceof Integer) {
            search.searchForm.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            search.appBar.requestLayout();
        }
    }

    public HeightUpdateListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }
}
