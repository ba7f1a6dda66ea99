// Stand-in for Google Mobile Ads SDK 19.x (play-services-ads): AdView. No network: a load completes at
// once (posted to the main thread, as the SDK calls back) and the view shows a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdSize(AdSize size) {
        if (adSize != null) throw new IllegalStateException("The ad size can only be set once on AdView.");
        adSize = size;
    }

    public void setAdUnitId(String id) {
        if (adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        adUnitId = id;
    }

    /**
     * Loads never fail here, so onAdFailedToLoad is never called, and the request is ignored.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        main.post(() -> {
            if (destroyed) return;
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad " + adSize);
            placeholder.setGravity(Gravity.CENTER);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /**
     * Empty here; the SDK's pause and resume stop and restart the ad's refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
