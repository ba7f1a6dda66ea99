/*
 * Places the banner on the tracker screen, like AdBannerPlacer but on the activity's contentView.
 * Here the banner's layout params are set on the view itself before it is added.
 */
package app.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavio.infokrl.view.activity.TrackerActivity;

public final class TrackerBannerPlaceRunnable implements Runnable {
	private final TrackerActivity activity;

	public TrackerBannerPlaceRunnable(TrackerActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		// For example, density 1.5 gives h = 75 and w = 480 pixels.
		final int h = Math.round(50 * activity.adManager.density);
		final int w = Math.round(320 * activity.adManager.density);
		final ViewGroup parent = (ViewGroup) activity.contentView.getParent();
		final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.contentView.getLayoutParams();
		final RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(w, h);
		bannerLayoutParams.height = h;
		bannerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// The banner is detached from any current parent, because addView throws for a view that
		// already has one.
		if (activity.adManager.bannerAd != null) {
			ViewGroup bannerParent = (ViewGroup) activity.adManager.bannerAd.getParent();
			if (bannerParent != null) {
				bannerParent.removeView(activity.adManager.bannerAd);
			}
		}

		final View bannerAd = activity.adManager.bannerAd;
		if (bannerAd != null) {
			if (contentParams != null) {
				bannerLayoutParams.width = contentParams.width;
				// The content shifts up by the banner height and the banner matches the content's
				// width.
				contentParams.bottomMargin = h;
				activity.contentView.setLayoutParams(contentParams);
			}

			// addView(View) without params uses the child's own layout params, so the bottom and
			// center rules must be set here first.
			bannerAd.setLayoutParams(bannerLayoutParams);

			if (parent != null) {
				parent.removeView(bannerAd);
				parent.addView(bannerAd);
			}
		}
	}
}
