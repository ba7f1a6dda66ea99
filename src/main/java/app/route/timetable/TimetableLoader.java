/*
 * Finds journeys between two stations and, for each one, the earliest trip leg by leg at or after
 * a given hour and minute. loadInBackground gets itineraries from RouteFinder, sorts them and
 * merges those with the same sequence of leg titles into one Journey. For each journey it resets
 * cursor, lastEnd and routeStart to the requested time and calls findEarliestTrip for each leg, so
 * each leg starts no earlier than the previous arrival. Journeys with a leg that has no train
 * within the day are dropped, and the rest are sorted. dirty gates the work: a load computes only
 * while it is true, and deliverResult passes a result on only when it is false and then sets it
 * back.
 */
package app.route.timetable;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.transit.db.ScheduleDatabase;
import app.timetable.LineInfo;
import app.route.Itinerary;
import app.route.Journey;
import app.route.Line;
import app.route.RouteFinder;
import app.route.RouteQuery;
import app.route.StationDirectory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class TimetableLoader extends AsyncTaskLoader {
   public String fromStation;
   public String toStation;

   public int hour;
   public int minute;

   public boolean dirty = true;
   public StationDirectory stationRepo;
   public RouteFinder routeFinder;
   public ScheduleDatabase transitDb;

   /**
    * Set true only by the full constructor. onStopLoading re-arms dirty only while it is set.
    */
   public boolean active = false;
   /**
    * Walks the clock through one journey; shared with findEarliestTrip and reset for each journey.
    */
   public GregorianCalendar cursor;
   /**
    * Arrival of the last leg placed, or the top of the hour the search moved to. The next line
    * must depart at or after it.
    */
   public GregorianCalendar lastEnd;
   /**
    * The requested time for the current journey. The hour search gives up when the hour comes back
    * round to this one.
    */
   public GregorianCalendar routeStart;

   /**
    * Leaves routeFinder, transitDb and the stations unset, with active false.
    */
   public TimetableLoader(Context context) {
      super(context);
   }

   public TimetableLoader(Context context, String fromStation, String toStation, int hour,
                          int minute, StationDirectory stationRepo, ScheduleDatabase transitDb) {
      super(context);

      this.fromStation = fromStation;
      this.toStation = toStation;
      this.hour = hour;
      this.minute = minute;
      dirty = true;
      active = true;
      this.transitDb = transitDb;
      this.stationRepo = stationRepo;
      routeFinder = new RouteFinder(transitDb, stationRepo);
   }

   @Override
   public void deliverResult(Object data) {
      LinkedList<Journey> routes = (LinkedList<Journey>) data;

      if (!isStarted()) {
         return;
      }

      // Only a freshly computed result is delivered. dirty is set back so the next forced load
      // computes again.
      if (!dirty) {
         dirty = true;

         super.deliverResult(routes);
      }
   }

   @Override
   public void onStopLoading() {
      if (!isStarted()) {
         return;
      }

      if (active) {
         dirty = true;
      }
   }

   @Override
   public void onStartLoading() {
   }

   @Override
   public void onReset() {
   }

   @Override
   public Object loadInBackground() {
      // Stays null when dirty is false, meaning nothing is computed on this load.
      LinkedList<Journey> result = null;

      if (dirty) {
         LinkedList<Itinerary> itineraries = routeFinder.findItineraries(this.fromStation, this.toStation);
         LinkedList<Journey> routes;
         if (itineraries.size() == 0) {
            routes = new LinkedList<>();
         } else {
            // Sorted by Itinerary's natural order before merging, so the first itinerary with a
            // given title decides that journey's end stations.
            Collections.sort(itineraries);

            // Itineraries made of the same sequence of segments are merged into one journey
            LinkedHashMap<String, Journey> combined = new LinkedHashMap<>();
            for (Itinerary itinerary : itineraries) {
               String title = null;
               LinkedList<String> legTitles = new LinkedList<>();
               LinkedHashMap<String, LinkedList<RouteQuery>> legsToSegments = new LinkedHashMap<>();

               // The title joins leg titles with " > ". For example, segments A→B then B→C give "A
               // - B > B - C".
               for (RouteQuery segment : itinerary.segments) {
                  String legTitle = String.format("%s - %s", segment.origin.title,
                          segment.destination.title);

                  if (title == null) {
                     title = legTitle;
                  } else {
                     title += " > " + legTitle;
                  }

                  legTitles.add(legTitle);
                  // A leg title that repeats within one itinerary collects every matching segment.
                  if (!legsToSegments.containsKey(legTitle)) {
                     legsToSegments.put(legTitle, new LinkedList<RouteQuery>());
                  }

                  legsToSegments.get(legTitle).add(segment);
               }

               if (!combined.containsKey(title)) {
                  Journey route = new Journey(routeFinder.database);
                  route.fromStation = itinerary.segments.getFirst().origin;
                  route.toStation = itinerary.segments.getLast().destination;

                  for (String legTitle : legTitles) {
                     route.legTitles.add(legTitle);
                  }

                  for (String legTitle : legsToSegments.keySet()) {
                     route.addSegments(legTitle, legsToSegments.get(legTitle));
                  }

                  combined.put(title, route);
               } else {
                  // A later itinerary with the same title adds its segments under the existing
                  // leg titles.
                  Journey route = combined.get(title);

                  if (route != null) {
                     for (String legTitle : legsToSegments.keySet()) {
                        route.addSegments(legTitle, legsToSegments.get(legTitle));
                     }
                  }
               }
            }

            // The LinkedHashMap keeps journeys in order of first appearance.
            routes = new LinkedList<>(combined.values());
         }

         result = new LinkedList<>();

         if (routes.size() > 0) {
            for (Journey route : routes) {
               // Each journey starts from today at hour:minute:00; for example, hour 8 and minute
               // 15 give 08:15:00.
               cursor = new GregorianCalendar();
               cursor.set(Calendar.HOUR_OF_DAY, hour);
               cursor.set(Calendar.MINUTE, minute);
               cursor.set(Calendar.SECOND, 0);

               lastEnd = (GregorianCalendar) cursor.clone();
               routeStart = (GregorianCalendar) cursor.clone();

               for (String legTitle : route.legTitles) {
                  ArrayList<String> directionKeys =
                          new ArrayList<>();

                  for (RouteQuery segment : route.segmentsFor(legTitle)) {
                     Line segmentLine = (Line) segment.buildLine(this.stationRepo);
                     // Gathers the direction key of every segment under this leg title, so one
                     // schedule query covers them all.
                     directionKeys.add(segmentLine.directionKey());
                  }

                  // Both origin and destination come from the first segment for this leg title.
                  String overallOrigin = route.segmentsFor(legTitle).getFirst().origin.code;
                  String lastDestination = route.segmentsFor(legTitle).getFirst().destination.code;

                  // A null result skips the remaining legs, and the journey is dropped.
                  route = findEarliestTrip(route, directionKeys, overallOrigin, lastDestination);
                  if (route == null) {
                     break;
                  }
               }

               if (route != null) {
                  result.add(route);
               }
            }
         }

         // Sorted by Journey's natural order.
         Collections.sort(result);
         dirty = false;
      }

      return result;
   }

   /**
    * Searches hour by hour for the first line departing at or after lastEnd. If the hour returns
    * to the start hour, no train runs this leg within the day and null is returned.
    */
   public final Journey findEarliestTrip(Journey route, ArrayList<String> directionKeys,
                                         String overallOrigin, String lastDestination) {
      LinkedList<LineInfo> lines = new LinkedList<>();
      while (lines.size() == 0) {
         lines = transitDb.findTrainRoutes(directionKeys, overallOrigin, lastDestination,
                 cursor.get(Calendar.HOUR_OF_DAY), cursor.get(Calendar.MINUTE));

         if (lines.size() == 0) {
            // roll changes the hour without touching the date, so 23 wraps to 0 on the same day.
            // lastEnd moves to the top of the new hour.
            cursor.roll(Calendar.HOUR_OF_DAY, 1);
            cursor.set(Calendar.MINUTE, 0);
            cursor.set(Calendar.SECOND, 0);
            lastEnd = (GregorianCalendar) cursor.clone();

            int hr = cursor.get(Calendar.HOUR_OF_DAY);
            // Example: a start at 08:15 with no trains at all checks 08:15, then 09:00, ... 07:00,
            // and returns null when 08 comes round again.
            if (hr == routeStart.get(Calendar.HOUR_OF_DAY)) {
               cursor.set(Calendar.HOUR_OF_DAY, hr);
               cursor.set(Calendar.MINUTE, minute);
               return null;
            }
         }
      }

      boolean found = false;

      // Lines are checked in the order returned, and the first one departing at or after lastEnd
      // wins. For example, departure "08:20" with arrival "08:55" sets lastEnd to 08:55 for the
      // next leg.
      for (LineInfo line : lines) {
         int h = Integer.parseInt(line.departureTime.substring(0, 2));
         int m = Integer.parseInt(line.departureTime.substring(3, 5));
         cursor.set(Calendar.HOUR_OF_DAY, h);
         cursor.set(Calendar.MINUTE, m);

         if (cursor.after(lastEnd) || cursor.equals(lastEnd)) {
            h = Integer.parseInt(line.arrivalTime.substring(0, 2));
            m = Integer.parseInt(line.arrivalTime.substring(3, 5));
            cursor.set(Calendar.HOUR_OF_DAY, h);
            cursor.set(Calendar.MINUTE, m);

            lastEnd = (GregorianCalendar) cursor.clone();
            // startTime comes only from the first leg found; arrivalTime always ends as the last leg's
            // arrival.
            if (route.startTime == null) {
               route.startTime = line.departureTime;
            }
            route.arrivalTime = line.arrivalTime;
            found = true;
            break;
         }
      }

      if (!found) {
         // cursor holds the last checked line's departure, so the search rolls one hour on from
         // that hour and recurses with lastEnd at the top of the new hour.
         cursor.roll(Calendar.HOUR_OF_DAY, 1);
         cursor.set(Calendar.MINUTE, 0);
         cursor.set(Calendar.SECOND, 0);
         lastEnd = (GregorianCalendar) cursor.clone();

         return findEarliestTrip(route, directionKeys, overallOrigin, lastDestination);
      }

      return route;
   }
}
