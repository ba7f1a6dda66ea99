/*
 * The row view and departure are captured when the callback is created, so the text reflects that
 * train's values at the time the callback fires.
 */
package app.chat.ui;

import android.view.View;

import app.billing.Callback;
import app.trains.Train;
import app.util.AppUtils;

import com.meldavio.infokrl.R;

/**
 * Builds the prediction help text for one departure row once the previous help overlay hides.
 */
public final class PredictionTooltip implements Callback {
    public final MonitorListFragment monitor;
    public final View rowView;
    public final Train departure;

    public PredictionTooltip(MonitorListFragment monitor, View rowView, Train departure) {
        this.monitor = monitor;
        this.rowView = rowView;
        this.departure = departure;
    }

    @Override
    public final void onResult() {
        // The view is looked up before the attachment check, so the lookup runs even when nothing
        // is shown.
        View departureTimeText = rowView.findViewById(R.id.text_view_departure_time);
        // getResources and getActivity need an attached fragment, so a detached monitor skips the
        // tutorial entirely.
        if (monitor.isAdded()) {
            // The arrival text, scheduled time and delay minutes fill the resource's placeholders
            // in that order.
            String content = String.format(monitor.getResources().getString(R.string.help_monitor_commuter_status_prediction_content),
                    departure.getArrivalText(), departure.getScheduledTime(), departure.delayMinutes);
            // The last argument is a callback that calls resumeMonitoring on the fragment.
            AppUtils.showTutorial(monitor.getActivity(), departureTimeText,
                    monitor.getResources().getString(R.string.help_monitor_commuter_status_prediction_title), content,
                    R.id.text_view_departure_time, null, () -> monitor.resumeMonitoring());
        }
    }
}
