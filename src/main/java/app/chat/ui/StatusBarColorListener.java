package app.chat.ui;

import android.animation.ValueAnimator;

/**
 * Copies the animated "backgroundColor" to the status bar.
 */
public final class StatusBarColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final MonitorListFragment owner;

    public StatusBarColorListener(final MonitorListFragment fragOwner) {
        this.owner = fragOwner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        final MonitorListFragment frag = this.owner;
        // Only applies while monitoring with the title shown. Non-Integer values are ignored.
        if (!frag.monitoring) {
            return;
        }
        if (!frag.displayTitle) {
            return;
        }
        if (animation.getAnimatedValue("backgroundColor") == null) {
            return;
        }
        if (animation.getAnimatedValue("backgroundColor") instanceof Integer) {
            final int color = (Integer) animation.getAnimatedValue("backgroundColor");
            frag.requireActivity().getWindow().setStatusBarColor(color);
        }
    }
}
