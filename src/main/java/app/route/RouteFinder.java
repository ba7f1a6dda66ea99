/*
 * Searches for itineraries between two station codes over a fixed list of lines, each line
 * obtained from AppUtils.createRoute by its key. findItineraries() sorts the lines by whether they
 * hold the origin, the destination or both. It then builds direct one-segment itineraries,
 * two-segment ones that change at a shared intersection, and, only when neither gives any result,
 * three-segment ones through a middle line. fromLines and toLines are instance fields written at
 * the start of each search and read by its later stages, so they are shared state across calls.
 * stopOffset() and findLine() scan the same list and take the first matching line.
 */
package app.route;

import app.transit.db.ScheduleDatabase;
import app.util.AppUtils;

import java.util.LinkedList;

public class RouteFinder {

    public final ScheduleDatabase database;
    public final StationDirectory stations;

    /**
     * Order matters: stopOffset() and findLine() take the first match, and search results follow
     * this order.
     */
    public LinkedList<String> lineCodes;

    public LinkedList<String> fromLines;
    public LinkedList<String> toLines;

    public RouteFinder(ScheduleDatabase database, StationDirectory stations) {
        this.database = database;
        this.stations = stations;
        LinkedList<String> codes = new LinkedList<>();
        codes.add("BKS-JAKK");
        codes.add("BKS-MRI");
        codes.add("CKR-BKS");
        codes.add("CKR-JAKK");
        codes.add("BOO-DP");
        codes.add("BOO-JAKK");
        codes.add("BOO-KPB");
        codes.add("BOO-JNG");
        codes.add("BOO-MRI");
        codes.add("BOO-DU");
        codes.add("BOO-AK");
        codes.add("BJD-DP");
        codes.add("BJD-JAKK");
        codes.add("DP-KPB");
        codes.add("DP-JNG");
        codes.add("DP-THB");
        codes.add("DP-DU");
        codes.add("DP-AK");
        codes.add("DP-JAKK");
        codes.add("DP-MRI");
        codes.add("NMO-AK");
        codes.add("NMO-KPB");
        codes.add("NMO-DU");
        codes.add("NMO-DP");
        codes.add("PRP-SDM");
        codes.add("PRP-THB");
        codes.add("SRP-THB");
        codes.add("MJ-PRP");
        codes.add("MJ-SRP");
        codes.add("MJ-THB");
        codes.add("RK-THB");
        codes.add("RK-PRP");
        codes.add("RK-MJ");
        codes.add("SDM-THB");
        codes.add("MRI-KPB");
        codes.add("MRI-THB");
        codes.add("MRI-DU");
        codes.add("MRI-AK");
        codes.add("MRI-CKR");
        codes.add("KPB-JAKK");
        codes.add("KPB-JNG");
        codes.add("TNG-DU");
        codes.add("TPK-JAKK");
        lineCodes = codes;
    }

    /**
     * Uses the first listed line holding all three codes. It returns 0 when origin equals
     * destination or no line holds them all; lineStationCode only picks the line.
     */
    public int stopOffset(String originCode, String destCode, String lineStationCode) {
        // Equal codes return 0 at once; otherwise lines are created in list order until one holds
        // all three codes, or 0 stays if none does.
        int result = 0;

        if (originCode.equals(destCode)) {
            result = 0;
        } else {
            for (String lineKey : lineCodes) {
                Line lineRoute = (Line) AppUtils.createRoute(lineKey, stations, database);
                if (lineRoute.stationsByCode.containsKey(lineStationCode)
                        && lineRoute.stationsByCode.containsKey(originCode)
                        && lineRoute.stationsByCode.containsKey(destCode)) {
                    result = lineRoute.indexOffset(originCode, destCode);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks for a line whose current ends are exactly the two codes, in either order. A reverse
     * match calls buildReversed() so that the returned line starts at originCode: asking Q to P of
     * a line running P to Q returns it reversed, with directionKey "Q-P". Returns null when no
     * listed line has these ends.
     */
    public Link findLine(String originCode, String destCode) {
        Link result = null;
        for (String lineKey : lineCodes) {
            Link possibleRoute = AppUtils.createRoute(lineKey, stations, database);
            Line lineRoute = (Line) possibleRoute;
            if (lineRoute.currentStart().code.equals(originCode) && lineRoute.currentEnd().code.equals(destCode)) {
                result = possibleRoute;
                break;
            } else if (lineRoute.currentStart().code.equals(destCode) && lineRoute.currentEnd().code.equals(originCode)) {
                result = possibleRoute;
                lineRoute.buildReversed();
                break;
            }
        }
        return result;
    }

    public LinkedList<Itinerary> findItineraries(String originCode, String destCode) {
        LinkedList<Itinerary> itineraries = new LinkedList<>();
        LinkedList<String> candidateLines = new LinkedList<>();
        fromLines = new LinkedList<>();
        toLines = new LinkedList<>();
        Boolean handleIntersections = true;
        Boolean handleTransfers = false;
        // Sorts every line by membership. toLines gets lines with the destination, fromLines lines
        // with the origin, and candidateLines lines with both; any candidate turns off the need
        // for a change.
        for (String lineKey : lineCodes) {
            Line lineRoute = (Line) AppUtils.createRoute(lineKey, stations, database);
            String key = lineRoute.key();
            if (lineRoute.stationsByCode.containsKey(destCode)) {
                toLines.add(key);
            }
            if (lineRoute.stationsByCode.containsKey(originCode)) {
                fromLines.add(key);
                if (lineRoute.stationsByCode.containsKey(destCode)) {
                    candidateLines.add(key);
                    handleIntersections = false;
                }
            }
        }
        if (!handleIntersections) {
            // Each candidate line is in both fromLines and toLines, so this is true whenever this
            // branch runs. The intersection search below therefore also runs after the direct
            // itineraries are built.
            handleIntersections = fromLines.size() > 0 && toLines.size() > 0;
            for (String lineKey : candidateLines) {
                Line lineRoute = (Line) AppUtils.createRoute(lineKey, stations, database);
                if (lineRoute.determineReversed(originCode, destCode)) {
                    lineRoute.buildReversed();
                }
                // Each direct itinerary is one query on the candidate line, from origin to
                // destination.
                RouteQuery query = new RouteQuery(stations, database);
                query.lineKey = lineRoute.key();
                query.origin = stations.findStation(originCode);
                query.destination = stations.findStation(destCode);
                Itinerary alternative = new Itinerary(stations);
                alternative.addSegment(query);
                itineraries.add(alternative);
            }
        }

        if (handleIntersections) {
            LinkedList<Itinerary> possibles = new LinkedList<>();
            for (String fromLineCode : this.fromLines) {
                for (String toLineCode : this.toLines) {
                    Link fromRouteLink = AppUtils.createRoute(fromLineCode, stations, database);
                    Link toRouteLink = AppUtils.createRoute(toLineCode, stations, database);
                    Line fromRoute = (Line) fromRouteLink;
                    Line toRoute = (Line) toRouteLink;
                    // Every pair of lines is tried, including a line paired with itself. Each
                    // intersection of the first line that the second line also holds becomes a
                    // change point.
                    for (String interStation : fromRoute.intersections.keySet()) {
                        if (toRoute.containsStation(interStation)) {
                            if (fromRoute.determineReversed(originCode, interStation)) {
                                fromRoute.buildReversed();
                            }
                            if (toRoute.determineReversed(interStation, destCode)) {
                                toRoute.buildReversed();
                            }
                            Station origin = stations.findStation(originCode);
                            Station transfer = stations.findStation(interStation);
                            Station destination = stations.findStation(destCode);
                            RouteQuery firstSegment = new RouteQuery(stations, database);
                            firstSegment.lineKey = fromRoute.key();
                            firstSegment.origin = origin;
                            firstSegment.destination = transfer;
                            RouteQuery secondSegment = new RouteQuery(stations, database);
                            secondSegment.lineKey = toRoute.key();
                            secondSegment.origin = transfer;
                            secondSegment.destination = destination;
                            // Drops a pair whose first segment already passes the destination, or
                            // whose second segment runs back through the origin. Example: a
                            // destination lying between the origin and the change point on the
                            // first line drops that pair.
                            if (!firstSegment.getStations().contains(destination)
                                    && !secondSegment.getStations().contains(origin)) {
                                Itinerary possible = new Itinerary(stations);
                                possible.addSegment(firstSegment);
                                possible.addSegment(secondSegment);

                                possibles.add(possible);
                            }
                        }
                    }
                }
            }
            itineraries.addAll(possibles);
            // Three-segment routes are searched only when both earlier stages found nothing.
            handleTransfers = itineraries.size() < 1;

        }

        if (handleTransfers) {
            LinkedList<Itinerary> possibles = new LinkedList<>();
            for (String lineKey : lineCodes) {
                Link line = AppUtils.createRoute(lineKey, stations, database);
                Line middleRoute = (Line) line;
                // The middle line must hold neither end, so it always differs from the first and
                // last lines of the chain.
                if (!this.fromLines.contains(middleRoute.key()) && !this.toLines.contains(middleRoute.key())) {
                    // Transfers collected for this middle line across all first and second lines.
                    // Every entry shares the same lineKey, which is why Transfer equality can
                    // ignore it.
                    LinkedList<Transfer> transfers = new LinkedList<>();
                    for (String fromLineCode : this.fromLines) {
                        Link fromRouteLink = AppUtils.createRoute(fromLineCode, stations, database);
                        Line firstRoute = (Line) fromRouteLink;
                        for (String firstIntersection : firstRoute.intersections.keySet()) {
                            // becomes true once a transfer through this intersection has been recorded
                            handleTransfers = false;
                            if (middleRoute.containsStation(firstIntersection)) {
                                for (String toLineCode : this.toLines) {
                                    Link toRouteLink = AppUtils.createRoute(toLineCode, stations, database);
                                    Line secondRoute = (Line) toRouteLink;
                                    for (String secondIntersection : secondRoute.intersections.keySet()) {
                                        if (middleRoute.containsStation(secondIntersection)) {
                                            Transfer transfer = new Transfer();
                                            transfer.lineKey = middleRoute.key();
                                            transfer.fromCode = firstIntersection;
                                            transfer.toCode = secondIntersection;
                                            if (!transfers.contains(transfer)) {
                                                transfers.add(transfer);
                                            }
                                            handleTransfers = true;
                                        }
                                        // Once a transfer is recorded for this first intersection,
                                        // every collected transfer is rechecked against the
                                        // current first and second lines on each later inner step.
                                        // Entries recorded under other lines fail the membership
                                        // checks below and are skipped.
                                        if (handleTransfers) {
                                            for (Transfer transfer : transfers) {
                                                // The checks confirm the whole chain: origin on the
                                                // first line, a change onto the middle line at
                                                // fromCode, a change onto the second line at toCode,
                                                // and the destination on the second line.
                                                Boolean segmentValid = firstRoute.stationsByCode.containsKey(originCode);
                                                if (segmentValid) {
                                                    segmentValid = firstRoute.containsStation(transfer.fromCode)
                                                            && middleRoute.containsStation(transfer.fromCode);
                                                }
                                                if (segmentValid) {
                                                    segmentValid = middleRoute.containsStation(transfer.toCode)
                                                            && secondRoute.containsStation(transfer.toCode);
                                                }
                                                if (segmentValid) {
                                                    segmentValid = secondRoute.stationsByCode.containsKey(destCode);
                                                }
                                                if (segmentValid) {
                                                    if (firstRoute.determineReversed(originCode, transfer.fromCode)) {
                                                        firstRoute.buildReversed();
                                                    }
                                                    Link temp = AppUtils.createRoute(transfer.lineKey, stations, database);
                                                    if (((Line) temp).determineReversed(transfer.fromCode, transfer.toCode)) {
                                                        temp = AppUtils.createRoute(transfer.lineKey, stations, database);
                                                        ((Line) temp).buildReversed();
                                                    }
                                                    if (secondRoute.determineReversed(transfer.toCode, destCode)) {
                                                        secondRoute.buildReversed();
                                                    }
                                                    RouteQuery firstSegment = new RouteQuery(stations, database);
                                                    firstSegment.lineKey = firstRoute.key();
                                                    firstSegment.origin = stations.findStation(originCode);
                                                    firstSegment.destination = stations.findStation(transfer.fromCode);
                                                    RouteQuery secondSegment = new RouteQuery(stations, database);
                                                    secondSegment.lineKey = transfer.lineKey;
                                                    secondSegment.origin = stations.findStation(transfer.fromCode);
                                                    secondSegment.destination = stations.findStation(transfer.toCode);
                                                    RouteQuery thirdSegment = new RouteQuery(stations, database);
                                                    thirdSegment.lineKey = secondRoute.key();
                                                    thirdSegment.origin = stations.findStation(transfer.toCode);
                                                    thirdSegment.destination = stations.findStation(destCode);
                                                    Itinerary possible = new Itinerary(stations);
                                                    possible.addSegment(firstSegment);
                                                    possible.addSegment(secondSegment);
                                                    possible.addSegment(thirdSegment);
                                                    // Itineraries with the same description text are
                                                    // kept once, because the same chain is reached along
                                                    // several loop paths.
                                                    if (!possibles.contains(possible)) {
                                                        possibles.add(possible);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            itineraries.addAll(possibles);
        }

        return itineraries;
    }

    /**
     * A change between two intersections on a middle line. equals() compares only fromCode and
     * toCode, which is enough inside findItineraries, where each list belongs to one middle line.
     */
    public static class Transfer {
        public String lineKey;
        public String fromCode;
        public String toCode;

        public Transfer() {
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Transfer) {
                Transfer tr = (Transfer) obj;
                return fromCode.equals(tr.fromCode) && toCode.equals(tr.toCode);
            } else {
                return false;
            }
        }
    }
}
