/*
 * Undoes the banner layout: the ad view is taken out of the content frame's parent, and the
 * content's bottom margin returns to 0 so it reaches the bottom edge again.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavio.infokrl.R;

final class RemoveBannerRunnable implements Runnable {
	private final DrawerActivity activity;

	RemoveBannerRunnable(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		final View view = activity.findViewById(R.id.content_frame);
		final ViewGroup parent = (ViewGroup) view.getParent();
		// The cast assumes content_frame lives in a RelativeLayout, as in AdBannerPlacer.
		final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

		if (parent != null) {
			parent.removeView(activity.adManager.bannerAd);
		}

		if (contentParams != null) {
			contentParams.bottomMargin = 0;
			view.setLayoutParams(contentParams);
		}
	}
}
