/*
 * Runnable bound to one TrackerActivity; run() takes the contentView's current parent and
 * RelativeLayout params, then removes the adManager banner from that parent and clears the bottom
 * margin.
 */
package app.drawer;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavio.infokrl.view.activity.TrackerActivity;

public final class TrackerBannerRemoveRunnable implements Runnable {
	private final TrackerActivity activity;

	public TrackerBannerRemoveRunnable(TrackerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Undoes TrackerBannerPlaceRunnable: banner removed and contentView's bottom margin back to 0, so
	 * content fills the freed space.
	 */
	@Override public void run() {
		final ViewGroup parent = (ViewGroup) activity.contentView.getParent();
		final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.contentView.getLayoutParams();

		// removeView leaves the parent as it is when the banner is not its child, so a second run
		// does no harm.
		if (parent != null) {
			parent.removeView(activity.adManager.bannerAd);
		}

		if (contentParams != null) {
			contentParams.bottomMargin = 0;
			// Setting the params back is what makes the new margin apply in layout.
			activity.contentView.setLayoutParams(contentParams);
		}
	}
}
