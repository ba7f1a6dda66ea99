/*
 * Loads the trains for one station code in the background and resolves each train's route against
 * the schedule database. query is both the request and the on/off switch. onForceLoad starts work
 * only while a query is set and stale is true, loadInBackground clears stale, and deliverResult,
 * onStopLoading and onReset set it back. onStartLoading does nothing, so loads run only when
 * something calls forceLoad.
 */
package app.route.timetable;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.transit.db.ScheduleDatabase;
import app.route.RouteFinder;
import app.route.StationDirectory;
import app.trains.RealtimeFetcher;
import app.trains.Train;
import app.trains.TrainResolver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class RouteLoader extends AsyncTaskLoader {
   public String query;
   /**
    * True means a forced load may run. It is set false once a background load has read the query.
    */
   public boolean stale = true;

   public final RealtimeFetcher realtimeFetcher;
   public final RouteFinder routeFinder;
   public final ScheduleDatabase database;

   public RouteLoader(Context context, String query, StationDirectory stationRepo, ScheduleDatabase database) {
      super(context);

      this.query = query;
      this.database = database;
      realtimeFetcher = new RealtimeFetcher(context, stationRepo);
      routeFinder = new RouteFinder(database, stationRepo);
   }

   @Override
   public void deliverResult(Object data) {
      ArrayList<Train> trains = (ArrayList<Train>) data;

      // Results that arrive after the loader has stopped are dropped without being delivered.
      if (!isStarted()) {
         return;
      }

      if (query != null) {
         // Re-arms the loader so the next forceLoad fetches fresh data.
         stale = true;

         super.deliverResult(trains);
      }
   }

   @Override
   public void onForceLoad() {
      if (query != null && stale) {
         super.onForceLoad();
      }
   }

   @Override
   public void onStopLoading() {
      if (!isStarted()) {
         return;
      }

      if (query != null) {
         // Stopping drops the query, so later results are discarded and forceLoad is ignored until
         // a new query is set.
         query = null;
         stale = true;
      }
   }

   @Override
   public void onReset() {
      stale = true;

      // A reset loader drops its query, so the next refresh restarts it for the current station.
      query = null;
   }

   @Override
   public void onStartLoading() {
   }

   @Override
   public Object loadInBackground() {
      ArrayList<Train> schedule = new ArrayList<>();
      ArrayList<Train> result = new ArrayList<>();

      String currentQuery = query;
      if (currentQuery != null) {
         stale = false;
         realtimeFetcher.stationCode = currentQuery;
         // query is read once here; the resolve loop below uses the same value.
         schedule = realtimeFetcher.fetchTrains();
      }

      // With no query, or no trains, the empty list is returned as is.
      if (schedule.size() == 0) {
         result = schedule;
      } else {
         for (Train train : schedule) {
            try {
               TrainResolver.resolveTrain(train, currentQuery, database, routeFinder);
               result.add(train);
            } catch (Exception error) {
               // A train that fails to resolve is logged and left out, so one bad entry does not
               // empty the whole result.
               FirebaseCrashlytics.getInstance().recordException(error);
            }
         }
      }

      return result;
   }

   public boolean hasQuery() {
      boolean hasQuery;
      if (query != null) {
         hasQuery = true;
      } else {
         hasQuery = false;
      }

      return hasQuery;
   }
}
