/*
 * Runnable that reruns the route search on the given fragment and discards any
 * IllegalStateException that performSearch throws.
 */
package app.chat.ui;

import com.meldavio.infokrl.view.fragment.SearchRouteFragment;

import java.util.Objects;

public final class SearchRouteRefreshTask implements Runnable {
    public final SearchRouteFragment fragment;

    public SearchRouteRefreshTask(SearchRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(fragment);
        try {
            fragment.performSearch();
        } catch (IllegalStateException e) {
            // ignore
        }
    }

}
