/*
 * Ends the collapse animation of the search form. The toolbar title is set to the title of the
 * from-station when both the station and the toolbar exist, and the form is hidden. Finally, the
 * animation's listeners are removed.
 */
package app.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.route.Station;

public class TitleRevealListener extends AnimatorListenerAdapter {
    public final SearchMonitorFragment fragment;

    public TitleRevealListener(SearchMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Station result = fragment.stationRepository.findStation(fragment.fromStation);
        if (result != null) {
            Toolbar toolbar = fragment.toolbar;
            if (toolbar != null) {toolbar.setTitle(result.title);}
        }
        fragment.searchForm.setVisibility(View.GONE);
        animator.removeAllListeners();
    }
}
