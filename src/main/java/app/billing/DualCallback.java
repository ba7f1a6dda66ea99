package app.billing;

import app.util.AppUtils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;

public class DualCallback extends SimpleShowcaseEventListener {

    public final Callback onShow;
    public final Callback onHidden;

    public DualCallback(Callback onShow, Callback onHidden) {
        super();
        this.onShow = onShow;
        this.onHidden = onHidden;
    }

    /**
     * Calls onShow when present, and passes showcaseView on to logTutorial only when there is no onHidden
     * callback.
     */
    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        if (onShow != null) {
            onShow.onResult();
        }
        if (onHidden == null) {
            AppUtils.logTutorial(showcaseView);
        }
    }

    /**
     * Always passes showcaseView to logTutorial, after calling onHidden when present.
     */
    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        if (onHidden != null) {
            onHidden.onResult();
        }
        AppUtils.logTutorial(showcaseView);
    }
}
