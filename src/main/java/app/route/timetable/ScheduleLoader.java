/*
 * Builds a multi-leg timetable for a trip whose legs are passed in the arguments Bundle, searching
 * hour by hour from a start hour. loadInBackground sets the clocks and the route header, then
 * loadNextTransition, applyHistoricalData, finishBuild and advanceHour call one another. Each
 * leg's stations are laid out, and the first station's trains for the current hour are read and
 * annotated with today's average delay and usual platform. The leg is then either accepted or the
 * search moves an hour on. The built flag ends this chain and also gates delivery. The Calendar
 * fields and segments are the state passed between these calls, one leg at a time.
 */
package app.route.timetable;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import app.transit.db.RouteSearchDatabase;
import app.transit.db.ScheduleDatabase;
import app.timetable.Departure;
import app.timetable.LineInfo;
import app.route.Itinerary;
import app.route.RouteFinder;
import app.route.Station;
import app.route.StationDetail;
import app.route.StationDirectory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ScheduleLoader extends AsyncTaskLoader {
   public final ScheduleDatabase transitDb;
   public final StationDirectory stationRepo;
   public final RouteSearchDatabase routeSearchDb;
   /**
    * One result object, reused across loads. A repeat load with built set returns it unchanged.
    */
   public final ScheduleResult result;

   public Bundle arguments;
   /**
    * Stays false until the leg chain finishes or a day wraps round. deliverResult ignores results
    * while it is false.
    */
   public boolean built;
   public String routeLabel;
   /**
    * Taken from "from_time_hour", or 0 when absent. The search starts at this hour with minute and
    * second zero.
    */
   public int fromHour;

   /**
    * applyHistoricalData skips trains departing before this time. After a leg is accepted it
    * becomes that leg's first accepted arrivalTime, so the next leg starts no earlier.
    */
   public Calendar lastDeparture;
   /**
    * A leg is accepted only when its last accepted departureTime falls after this value.
    */
   public Calendar latestArrival;
   public Calendar nextHour;
   public Calendar currentTime;
   public Calendar startTime;

   public LinkedList<StationDetail> segments;
   public int acceptedCount;
   public Station fromStation;
   public Station toStation;

   /**
    * Keys into arguments, one per leg, read in order. Each key's list holds the from code, the to
    * code, then the line names.
    */
   public ArrayList<String> transitions;
   public Iterator<String> transitionIterator;
   public ScheduleLoader(Context context, Bundle arguments,
                         StationDirectory stationRepo, ScheduleDatabase transitDb,
                         RouteSearchDatabase routeSearchDb) {
      super(context);

      if (arguments != null) {
         this.arguments = arguments;

         fromHour = this.arguments.getInt("from_time_hour", 0);
         transitions = this.arguments.getStringArrayList("transitions");
      }

      built = false;

      result = new ScheduleResult();
      result.title = "";

      this.stationRepo = stationRepo;
      this.transitDb = transitDb;
      this.routeSearchDb = routeSearchDb;
   }

   @Override
   public void deliverResult(Object data) {
      ScheduleResult timetable = (ScheduleResult) data;

      if (timetable == null) {
         // Not returned by loadInBackground, which gives the built result again on a repeat load.
         FirebaseCrashlytics.getInstance().log("Result data must not null");

         timetable = new ScheduleResult();
         timetable.segments = new LinkedList<>();
      }

      if (!isStarted() || !built) {
         return;
      }

      if (timetable.segments == null) {
         timetable.segments = new LinkedList<>();
      }

      super.deliverResult(timetable);
   }

   @Override
   public void onStopLoading() {
      if (!isStarted()) {
         return;
      }

      // Clearing built makes the next load rebuild from scratch instead of returning the old
      // result.
      if (arguments != null) {
         built = false;
      }
   }

   @Override
   public void onStartLoading() {
   }

   @Override
   public Object loadInBackground() {
      if (!built) {
         result.title = "";
         result.arrival = null;
         built = false;

         // Without transitions nothing is built. segments stays null (deliverResult substitutes an
         // empty list) and route is not set.
         if (transitions != null && transitions.size() > 0) {
            result.segments = new LinkedList<>();
            transitionIterator = transitions.iterator();

            // Today at fromHour:00:00; for example, fromHour 7 gives 07:00:00. All five clocks
            // start as copies of it.
            currentTime = Calendar.getInstance();
            currentTime.set(Calendar.HOUR_OF_DAY, fromHour);
            currentTime.set(Calendar.MINUTE, 0);
            currentTime.set(Calendar.SECOND, 0);

            startTime = (Calendar) currentTime.clone();
            lastDeparture = (Calendar) currentTime.clone();
            latestArrival = (Calendar) currentTime.clone();
            nextHour = (Calendar) currentTime.clone();

            routeLabel = "";
            // from_station and to_station give the ends of the whole trip for the title.
            // loadNextTransition then overwrites fromStation and toStation for each leg.
            fromStation = stationRepo.findStation(arguments.getString("from_station", null));
            toStation = stationRepo.findStation(arguments.getString("to_station", null));

            result.route = new Departure();
            result.route.routeName = String.format(
                    getContext().getString(R.string.route_search_title),
                    fromStation.title, toStation.title);
            result.route.departureCode = fromStation.code;
            result.route.arrivalCode = toStation.code;
            // departureHour carries the start hour here.
            result.route.departureHour = startTime.get(Calendar.HOUR_OF_DAY);

            // Runs the whole build as nested calls, so this returns only after every leg is placed
            // or the hours run out.
            loadNextTransition();
         }

         // Also covers a first key missing from arguments. In that case finishBuild never ran, and
         // transitions and departure stay unset.
         built = true;
         return result;
      }

      return result;
   }

   public final void finishBuild() {
      if (built) {
         String key = String.format(Locale.getDefault(), "%02d:00",
                 startTime.get(Calendar.HOUR_OF_DAY));
         String period = String.format(Locale.getDefault(), "%02d:00",
                 nextHour.get(Calendar.HOUR_OF_DAY));
         key = String.format("finishBuildSchedule: %s-%s %s", key,
                 period, this.result.segments.size());

         if (App.restrictBackground) {
         }

         // Writes the joined leg labels, such as "A-B, B-C", and the start time as the result's
         // departure.
         this.result.route.transitions = routeLabel;
         this.result.departure = startTime;
      } else {
         if (acceptedCount > 0) {
            StationDetail localStation = segments.getFirst();
            // firstTrainCode keys the first line accepted at the first station and lastTrainCode keys the last
            // one. Their arrival and departure times bound the leg.
            LineInfo firstAccepted = localStation.lines.get(localStation.firstTrainCode);

            localStation = segments.getFirst();
            LineInfo lastAccepted = localStation.lines.get(localStation.lastTrainCode);

            lastDeparture = (Calendar) currentTime.clone();
            // Times are read as "HH:MM". For example, "07:45" gives hour 7 from characters 0-1 and
            // minute 45 from characters 3-4, set on a copy of currentTime's date.
            int h = Integer.parseInt(firstAccepted.arrivalTime.substring(0, 2));
            int m = Integer.parseInt(firstAccepted.arrivalTime.substring(3, 5));
            lastDeparture.set(Calendar.HOUR_OF_DAY, h);
            lastDeparture.set(Calendar.MINUTE, m);

            // Only the first accepted leg sets result.arrival, from its last accepted line's
            // departureTime; later legs leave it as it is.
            if (this.result.arrival == null) {
               this.result.arrival = (Calendar) currentTime.clone();

               h = Integer.parseInt(lastAccepted.departureTime.substring(0, 2));
               m = Integer.parseInt(lastAccepted.departureTime.substring(3, 5));
               this.result.arrival.set(Calendar.HOUR_OF_DAY, h);
               this.result.arrival.set(Calendar.MINUTE, m);
            }

            Calendar lastArrival = (Calendar) currentTime.clone();
            h = Integer.parseInt(lastAccepted.departureTime.substring(0, 2));
            m = Integer.parseInt(lastAccepted.departureTime.substring(3, 5));
            lastArrival.set(Calendar.HOUR_OF_DAY, h);
            lastArrival.set(Calendar.MINUTE, m);

            // Example: with latestArrival 07:00 and a last accepted departureTime of 07:50, the
            // leg is accepted and the next leg searches from the first accepted arrivalTime. An
            // equal or earlier time retries this leg an hour later.
            if (lastArrival.after(latestArrival)) {
               currentTime = (Calendar) lastDeparture.clone();
               latestArrival = (Calendar) lastArrival.clone();

               // Finally, merge the current dataset with everything before it
               this.result.segments.addAll(segments);
               if (!loadNextTransition()) {
                  // The last leg is done; the recursive call runs the built branch to write the
                  // transitions and departure.
                  built = true;
                  finishBuild();
               }
            } else {
               // Try again with the next hour
               advanceHour();
            }
         } else {
            // No train passed the lastDeparture filter in this hour.
            advanceHour();
         }
      }
   }

   /**
    * Calendar.add carries into the next day, so 23:00 becomes 00:00 of the next date. The stop
    * test compares hours only, so a start at 22 tries 23, 0, ... 21 and stops when 22 comes round
    * again.
    */
   public final void advanceHour() {
      currentTime.add(Calendar.HOUR_OF_DAY, 1);
      setNextHour();

      if (currentTime.get(Calendar.HOUR_OF_DAY) != startTime.get(Calendar.HOUR_OF_DAY)) {
         applyHistoricalData();
      } else {
         built = true;
         StationDetail firstDetail = segments.getFirst();
         // On wrap-around the collection from allLines() is cleared and the leg is added anyway.
         // finishBuild then writes the result, and any remaining legs are not loaded.
         firstDetail.allLines().clear();

         result.segments.addAll(segments);
         finishBuild();
      }
   }

   /**
    * Truncates currentTime to the hour and puts nextHour one hour later. A leg continuing from
    * 07:45 therefore queries from 07:00, while the lastDeparture filter still drops trains before
    * 07:45.
    */
   public final void setNextHour() {
      currentTime.set(Calendar.MINUTE, 0);
      currentTime.set(Calendar.SECOND, 0);

      nextHour = (Calendar) currentTime.clone();
      nextHour.add(Calendar.HOUR_OF_DAY, 1);
   }

   /**
    * Returns false when the keys run out or a key has no list in arguments. Otherwise it lays out
    * the leg and returns true once the nested search for that leg has run.
    */
   public final boolean loadNextTransition() {
      if (!transitionIterator.hasNext()) return false;

      String transitionKey = transitionIterator.next();
      if (!arguments.containsKey(transitionKey)) return false;

      ArrayList<String> transition = arguments.getStringArrayList(transitionKey);
      if (transition == null) return false;

      // Entries from index 2 on are line names, so the list needs at least the from and to codes.
      List<String> transitionLines = transition.subList(2, transition.size());
      fromStation = stationRepo.findStation(transition.get(0));
      toStation = stationRepo.findStation(transition.get(1));

      // Labels build up as "A-B, B-C" from the raw codes in each list.
      if (routeLabel != null && !routeLabel.equals("")) {
         routeLabel += String.format(", %s-%s", transition.get(0), transition.get(1));
      } else {
         routeLabel = String.format("%s-%s", transition.get(0), transition.get(1));
      }

      RouteFinder routeFinder = new RouteFinder(transitDb, stationRepo);
      // Only the first itinerary found is used, and getFirst needs at least one.
      LinkedList<Itinerary> results = routeFinder.findItineraries(fromStation.code, toStation.code);

      Itinerary itinerary = results.getFirst();
      segments = new LinkedList<>();

      for (Station station : itinerary.allStations()) {
         StationDetail detail = new StationDetail();
         // Every station in the leg points at the leg's end station.
         detail.baseStation = toStation;
         detail.code = station.code;
         detail.title = station.title;
         // For example, "Main Street" becomes "MAINSTREET".
         detail.upperName = detail.title.toUpperCase().replace(" ", "");
         detail.active = station.active;

         for (String lineName : transitionLines) {
            // Joins the line names with ", ", so lines "L1" and "L2" give the subtitle "L1, L2".
            if (detail.subtitle == null) {
               detail.subtitle = lineName;
            } else {
               detail.subtitle = detail.subtitle + ", " + lineName;
            }

            detail.lineNames.add(lineName);
         }

         segments.add(detail);
      }

      segments.getFirst().selected = true;
      segments.getLast().highlighted = true;

      // The leg's first hour is searched right away, from currentTime truncated to the hour.
      setNextHour();
      applyHistoricalData();

      return true;
   }

   public final void applyHistoricalData() {
      // acceptedCount counts accepted lines; finishBuild advances the hour when it stays 0.
      acceptedCount = 0;
      // Only the leg's first station receives trains. The query covers this leg's from and to
      // stations at the current hour and minute.
      StationDetail from = segments.getFirst();

      if (from != null && from.lineNames != null) {
         // An earlier hour's rejected trains are dropped before this hour's are read.
         from.firstTrainCode = "";
         from.lines.clear();
         LinkedList<LineInfo> lines = transitDb.findTrainRoutes(from.lineNames, fromStation.code,
                 toStation.code, currentTime.get(Calendar.HOUR_OF_DAY),
                 currentTime.get(Calendar.MINUTE));

         List<String> failures = new ArrayList<>();

         for (LineInfo line : lines) {
            // Skip trains that depart before the last departure
            int h = Integer.parseInt(line.departureTime.substring(0, 2));
            int m = Integer.parseInt(line.departureTime.substring(3, 5));
            Calendar testDate = (Calendar) currentTime.clone();
            testDate.set(Calendar.HOUR_OF_DAY, h);
            testDate.set(Calendar.MINUTE, m);

            // Keeps trains departing at or after lastDeparture. For example, lastDeparture 07:45
            // keeps 07:45 and 08:02 but drops 07:30.
            if (lastDeparture.equals(testDate) || lastDeparture.before(testDate)) {
               RouteSearchDatabase delayDb = routeSearchDb;
               String delayCode = line.trainCode;
               String delayStation = fromStation.code;
               SQLiteDatabase delayDatabase = delayDb.getReadableDatabase();
               Cursor delayCursor;
               int delay;
               // Today's average delay for this train at this station. -1 means no row or a closed
               // database, and leaves line.delay unchanged.
               if (delayDatabase.isOpen()
                       && (delayCursor = delayDatabase.rawQuery("select delay from average_delay where code = ? and station = ? and created_at = ? ",
                       new String[]{delayCode, delayStation, delayDb.getTodayDate()})) != null) {
                  if (delayCursor.moveToNext()) {
                     delay = delayCursor.getInt(0);
                  } else {
                     delay = -1;
                  }
                  delayCursor.close();
               } else {
                  delay = -1;
               }

               if (delay != -1) {
                  line.delay = delay;
               }

               RouteSearchDatabase platformDb = routeSearchDb;
               String platformCode = line.trainCode;
               String platformStation = fromStation.code;
               SQLiteDatabase platformDatabase = platformDb.getReadableDatabase();
               Cursor platformCursor;
               int platform;
               // Same lookup for today's usual platform. -1 leaves line.platform unchanged.
               if (platformDatabase.isOpen()
                       && (platformCursor = platformDatabase.rawQuery("select platform from frequent_platform where code = ? and station = ? and created_at = ? ",
                       new String[]{platformCode, platformStation, platformDb.getTodayDate()})) != null) {
                  if (platformCursor.moveToNext()) {
                     platform = platformCursor.getInt(0);
                  } else {
                     platform = -1;
                  }
                  platformCursor.close();
               } else {
                  platform = -1;
               }

               if (platform != -1) {
                  line.platform = platform;
               }
               if (delay == -1 && platform == -1) {
                  failures.add(line.trainCode);
               }

               // firstTrainCode was reset above, so it records this hour's first accepted line,
               // while lastTrainCode follows every accepted line. A repeated trainCode replaces
               // its map entry but is still counted.
               if (from.firstTrainCode.isEmpty()) {
                  from.firstTrainCode = line.trainCode;
               }
               from.lastTrainCode = line.trainCode;

               from.lines.put(from.lastTrainCode, line);
               ++acceptedCount;
            }
         }
      }

      // Always hands over to finishBuild, which either accepts the leg or moves the search an hour
      // on.
      finishBuild();
   }

   /**
    * The value delivered to the caller. arrival is set only from the first accepted leg.
    */
   public static class ScheduleResult {
      public Departure route;
      public LinkedList<StationDetail> segments;
      /**
       * This is the date that the result is built for
       */
      public Calendar departure;
      public Calendar arrival;
      public String title = "";
   }
}
