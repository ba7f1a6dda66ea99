/*
 * Fetches realtime trains for the service's departure station, picks one train and turns the
 * outcome into a status notification. When a train code is followed, it takes the first train with
 * that code. Otherwise it drops codes on the skip list, keeps only filtered destinations when a
 * filter is set, resolves and sorts the rest, and takes the first. A fetch error, an empty station
 * and a missing match each get their own notification, and several paths call scheduleRefresh so
 * the service polls again.
 */
package app.chat.tasks;

import android.text.TextUtils;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.StatusService;

import app.route.Station;
import app.trains.RealtimeFetcher;
import app.trains.Train;
import app.trains.TrainResolver;

import java.util.ArrayList;
import java.util.Collections;

public final class StatusRefreshTask implements Runnable {
  public final StatusService service;

  public StatusRefreshTask(StatusService service) {
    this.service = service;
  }

  @Override public final void run() {
    // load data dari layanan realtime
    RealtimeFetcher realtimeFetcher = new RealtimeFetcher(service, service.repository);
    realtimeFetcher.stationCode = service.departureStation;
    ArrayList<Train> trains = realtimeFetcher.fetchTrains();

    // status refresh
    if (!realtimeFetcher.failed) {
      // The raw count before skipping and filtering, used in the filtered-result message.
      int trainsCount = trains.size();
      if (trainsCount > 0) {

        // filter aktif
        boolean activeFilter =
            service.destinationFilter != null && service.destinationFilter.size() > 0;
        boolean activeSkip = service.skipList != null && service.skipList.size() > 0;
        Train topTrain = null;
        int filteredCount = 0;
        // trainFound is true exactly when topTrain has been picked.
        boolean trainFound = false;

        // A followed train code bypasses the skip list and the destination filter, and leaves
        // filteredCount at 0.
        if (service.trainCode != null) {
          for (Train mainTrain : trains) {
            if (mainTrain.trainCode.equals(service.trainCode)) {
              int priority = service.routeFinder.stopOffset(mainTrain.atStation,
                  service.markedStation, service.arrivalStation);
              // Resolved against the marked station here, while the list branch below resolves
              // against the departure station.
              TrainResolver.resolveTrain(mainTrain, service.markedStation, service.database,
                  service.routeFinder);
              mainTrain.priority = priority;

              topTrain = mainTrain;
              trainFound = true;
              break;
            }
          }
        } else {
          ArrayList<Train> resultTrains = new ArrayList<>();
          for (Train train : trains) {
            // Skipped trains get no priority and are not resolved.
            if (activeSkip && service.skipList.contains(train.trainCode)) {
              continue;
            }

            int standingPriority = service.routeFinder.stopOffset(train.atStation,
                service.markedStation, service.arrivalStation);
            train.priority = standingPriority;

            if (activeFilter) {
              if (service.destinationFilter.contains(train.destination)) {
                TrainResolver.resolveTrain(train, service.departureStation, service.database,
                    service.routeFinder);
                resultTrains.add(train);
              }
            } else {
              TrainResolver.resolveTrain(train, service.departureStation, service.database,
                  service.routeFinder);
              resultTrains.add(train);
            }

          }

          // Example: 10 trains fetched, 2 skipped and 3 of the other 8 matching the filter gives
          // filteredCount 3 against trainsCount 10.
          filteredCount = resultTrains.size();

          // sort perjalanan kereta
          trains.clear();
          trains.addAll(resultTrains);

          if (trains.size() > 0) {

            // Uses Train's natural ordering, after every kept train has had its priority set and
            // been resolved.
            Collections.sort(trains);

            // take first entry
            topTrain = trains.get(0);
            trainFound = true;
          }
        }

        // panggil pemberitahuan status
        if (trainFound) {
          // At the marked station the notification gets the true flag and the long array, and no
          // refresh is scheduled, so this task starts no further poll.
          if (topTrain.atStation.equals(service.markedStation)) {
            service.updateNotification(topTrain, true, new long[] {0, 500, 200, 500, 200, 500, 2000});
          } else if (!topTrain.atStation.equals(service.lastCurrentStation)) {
            service.updateNotification(topTrain, false, null);
            service.scheduleRefresh();
          } else {
            service.updateNotification(topTrain, false, null);
            service.scheduleRefresh();
          }
        } else {
          // A followed code with no match gives a not-found notice with the true flag, and no
          // refresh is scheduled.
          if (service.trainCode != null) {
            service.showNotification(service.getString(R.string.commuter_status_route_service_not_found),
                String.format(service.getString(R.string.toast_commuter_status_follow_not_found),
                    service.trainCode), R.drawable.ic_service_empty, true);
          } else if (activeFilter) {
            service.showNotification(service.getString(R.string.commuter_status_route_service_no_filtered_data),
                String.format(service.getString(R.string.toast_commuter_status_result_filtered),
                    filteredCount, trainsCount, TextUtils.join(", ", service.destinationFilter)),
                R.drawable.ic_service_empty, false);
            service.scheduleRefresh();
          }
        }
      } else {
        // Names the departure station queried above.
        Station station = service.repository.findStation(service.departureStation);
        String stationName = station.title;

        service.showNotification(service.getString(R.string.commuter_status_route_service_no_data),
            String.format(service.getString(R.string.toast_commuter_status_no_data), stationName),
            R.drawable.ic_service_empty, true);
        service.scheduleRefresh();
      }
    } else {
      // The fetcher's own errorMessage becomes the notification text.
      service.showNotification(service.getString(R.string.commuter_status_route_service_response_error),
          realtimeFetcher.errorMessage, R.drawable.ic_service_problem, true);
      service.scheduleRefresh();
    }
  }
}
