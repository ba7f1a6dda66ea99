/*
 * Animator update callback that copies each integer frame value into the owning fragment's search
 * form height and asks the app bar to lay out again, so the form height follows the animation.
 */
package app.chat.ui;

import android.animation.ValueAnimator;

/**
 * ValueAnimator listener to update the search form height in pixels.
 */
public final class FormHeightListener implements ValueAnimator.AnimatorUpdateListener {

    public final SearchMonitorFragment owner;

    public FormHeightListener(SearchMonitorFragment owner) {
        this.owner = owner;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (animation.getAnimatedValue() instanceof Integer) {
            owner.searchForm.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            owner.appBar.requestLayout();
        }
    }
}
