/*
 * Copies an animated "backgroundColor" value to the owner's window status bar, only while the
 * owner MonitorListFragment has both monitoring and displayTitle set.
 */
package app.chat.ui;

import android.animation.ValueAnimator;

public final class StatusBarColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final MonitorListFragment owner;

    public StatusBarColorListener(final MonitorListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        if (!owner.monitoring) {
            return;
        }
        if (!owner.displayTitle) {
            return;
        }
        if (animation.getAnimatedValue("backgroundColor") == null) {
            return;
        }
        // Values that are not an Integer, such as a float from another evaluator, are ignored.
        if (animation.getAnimatedValue("backgroundColor") instanceof Integer) {
            final int color = (Integer) animation.getAnimatedValue("backgroundColor");
            owner.requireActivity().getWindow().setStatusBarColor(color);
        }
    }
}
