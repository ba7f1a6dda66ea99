/*
 * Reserves space at the bottom of the drawer screen and places the shared banner ad view there.
 * The banner is first detached from wherever it sits, and the content frame gets a bottom margin
 * equal to the banner height. The banner is then added under the content frame's parent, aligned
 * to the bottom and centered.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavio.infokrl.R;

final class AdBannerPlacer implements Runnable {
	private final DrawerActivity activity;

	AdBannerPlacer(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		// Sizes are in pixels from the density, e.g. density 2.0 gives h = 100 and w = 640.
		final int h = Math.round(50 * activity.adManager.density);
		final int w = Math.round(320 * activity.adManager.density);
		final View view = activity.findViewById(R.id.content_frame);
		final ViewGroup parent = (ViewGroup) view.getParent();
		// The cast assumes content_frame sits inside a RelativeLayout.
		final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		final RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(w, h);
		bannerLayoutParams.height = h;
		bannerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// A view can have only one parent, and addView throws if it already has one, so the banner
		// is detached first.
		if (activity.adManager.bannerAd != null) {
			ViewGroup bannerParent = (ViewGroup) activity.adManager.bannerAd.getParent();
			if (bannerParent != null) {
				bannerParent.removeView(activity.adManager.bannerAd);
			}
		}

		final View bannerAd = activity.adManager.bannerAd;
		if (bannerAd != null) {
			if (contentParams != null) {
				// The banner takes the content's width, and the content moves up by the banner
				// height so the two do not overlap.
				bannerLayoutParams.width = contentParams.width;
				contentParams.bottomMargin = h;
				view.setLayoutParams(contentParams);
			}

			if (parent != null) {
				parent.removeView(bannerAd);
				parent.addView(bannerAd, bannerLayoutParams);
			}
		}
	}
}
