/*
 * Handles a favorite row's main click by asking the owning FavoriteFragment, reached through the
 * holder's adapter, to open the tracker for that row.
 */
package app.chat.ui;

import android.view.View;

import com.meldavio.infokrl.view.fragment.FavoriteFragment;

public final class FavoriteItemClickListener implements View.OnClickListener {
    public final FavoriteFragment.FavoriteAdapter.ViewHolder holder;

    public FavoriteItemClickListener(FavoriteFragment.FavoriteAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        FavoriteFragment.FavoriteAdapter adapter = holder.adapter;
        FavoriteFragment fragment = adapter.fragment;
        // The clicked view's tag must hold the row index as an Integer; a missing tag fails on
        // unboxing.
        int idx = (Integer) v.getTag();
        fragment.openTracker(idx);
    }
}
