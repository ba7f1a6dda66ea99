package app.billing;

import app.util.AppUtils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;

public class DualCallback extends SimpleShowcaseEventListener {

    public final Callback failure;
    public final Callback success;

    public DualCallback(Callback failure, Callback success) {
        super();
        this.failure = failure;
        this.success = success;
    }

    /**
     * Calls failure when present, and passes temp on to logTutorial only when there is no success
     * callback.
     */
    @Override
    public void onShowcaseViewShow(ShowcaseView temp) {
        if (failure != null) {
            failure.onResult();
        }
        if (success == null) {
            AppUtils.logTutorial(temp);
        }
    }

    /**
     * Always passes purchases to logTutorial, after calling success when present.
     */
    @Override
    public void onShowcaseViewDidHide(ShowcaseView purchases) {
        if (success != null) {
            success.onResult();
        }
        AppUtils.logTutorial(purchases);
    }
}
