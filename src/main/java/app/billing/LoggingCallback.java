package app.billing;

import app.util.AppUtils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;

/**
 * Overrides only onShowcaseViewDidHide; the other events keep the inherited behaviour.
 */
public class LoggingCallback extends SimpleShowcaseEventListener {

    public LoggingCallback() {
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        AppUtils.logTutorial(showcaseView);
    }
}
