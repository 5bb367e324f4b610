package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's own journey endpoints, all computed from the user's stored trips (see Trip for the rules).
 * Several trips together (a day, a week, a month, a year) are summed up as TripApi.summary does.
 */
class JourneyApi {

    /** getweeklyscore, getmonthlyscore, getyearlyscore: the app's type 0, 1, 2. */
    private static final String[] PERIOD_PATHS = {"getweeklyscore", "getmonthlyscore", "getyearlyscore"};

    static void register(final StubServer server) {
        final Store store = server.store;

        // Unsigned in the app. Days newest first, each with its journeys newest first.
        server.route("/api_bq/jny/gethisjnys", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                List<Trip> trips = store.tripsOf(call.user().appId);
                JSONArray days = new JSONArray();
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                List<Trip> dayTrips = new ArrayList<Trip>();
                for (int i = 0; i < trips.size(); i++) {
                    dayTrips.add(trips.get(i));
                    String tripDate = date.format(new Date(trips.get(i).startMs()));
                    if (i + 1 < trips.size() && date.format(new Date(trips.get(i + 1).startMs())).equals(tripDate)) continue;
                    JSONObject totals = TripApi.summary(new JSONObject(), dayTrips);
                    JSONArray details = new JSONArray();
                    for (Trip trip : dayTrips) details.put(trip.detailJson());
                    days.put(new JSONObject().put("dailyDate", tripDate).put("jnyDetail", details)
                            .put("dailyDistance", totals.getString("distanceTravelled"))
                            .put("dailyDuration", totals.getString("duration"))
                            .put("dailyGiveMoney", Trip.decimals(totals.getInt("integral") / 100.0, 2))
                            .put("dailyRiskScore", totals.getString("riskScore")));
                    dayTrips = new ArrayList<Trip>();
                }
                return StubServer.ok().put("isExample", false).put("journeys", days);
            }
        });

        // Every week (from Sunday), month or year, newest first, from the current one back to the one of the
        // user's first trip; each with its bars: the days of the week or month, or the months of the year.
        for (int type = 0; type < PERIOD_PATHS.length; type++) {
            final int periodType = type;
            server.route("/api_bq/jny/" + PERIOD_PATHS[type], new StubServer.Endpoint() {
                @Override
                public JSONObject handle(StubServer.Call call) throws Exception {
                    List<Trip> trips = store.tripsOf(call.signedUser().appId);
                    long newest = System.currentTimeMillis();
                    if (!trips.isEmpty()) newest = Math.max(newest, trips.get(0).startMs());
                    long oldest = trips.isEmpty() ? newest : trips.get(trips.size() - 1).startMs();
                    JSONArray periods = new JSONArray();
                    Calendar start = periodStart(newest, periodType);
                    while (true) {
                        periods.put(period(trips, start, periodType));
                        if (start.getTimeInMillis() <= oldest) break;
                        start.add(periodField(periodType), -1);
                    }
                    return StubServer.ok().put("isExample", false).put("journeys", periods);
                }
            });
        }

        // The advice for the journey that started at startDate (epoch seconds): its speeding runs, its harsh
        // accelerations and brakings, serious ones with evtTyp "1", general ones "2"; places in BD-09.
        server.route("/api_bq/jny/getjnyadvice", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Trip trip = null;
                for (Trip t : store.tripsOf(call.signedUser().appId)) {
                    if (String.valueOf(t.startSeconds()).equals(call.string("startDate"))) trip = t;
                }
                if (trip == null) throw new StubServer.Fail(301, "行程不存在");
                return TripApi.advice(trip);
            }
        });

        server.route("/api_bq/jny/getscoreexplain", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                call.signedUser();
                return StubServer.ok().put("url", call.server.file("score_explain.png"));
            }
        });
    }

    private static int periodField(int type) {
        return type == 0 ? Calendar.WEEK_OF_YEAR : type == 1 ? Calendar.MONTH : Calendar.YEAR;
    }

    /** Midnight of the Sunday, the first of the month or the first of January on or before ms, local time. */
    private static Calendar periodStart(long ms, int type) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (type == 0) c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        if (type == 1) c.set(Calendar.DAY_OF_MONTH, 1);
        if (type == 2) c.set(Calendar.DAY_OF_YEAR, 1);
        return c;
    }

    /** One period from start: its totals and scores, and one bar per day (week, month) or month (year). */
    private static JSONObject period(List<Trip> trips, Calendar start, int type) throws Exception {
        Calendar end = (Calendar) start.clone();
        end.add(periodField(type), 1);
        int bars = type == 0 ? 7 : type == 1 ? start.getActualMaximum(Calendar.DAY_OF_MONTH) : 12;
        List<Trip> within = new ArrayList<Trip>();
        List<List<Trip>> barTrips = new ArrayList<List<Trip>>();
        for (int i = 0; i < bars; i++) barTrips.add(new ArrayList<Trip>());
        for (Trip trip : trips) {
            if (trip.startMs() < start.getTimeInMillis() || trip.startMs() >= end.getTimeInMillis()) continue;
            within.add(trip);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(trip.startMs());
            barTrips.get(type == 0 ? at.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
                    : type == 1 ? at.get(Calendar.DAY_OF_MONTH) - 1 : at.get(Calendar.MONTH)).add(trip);
        }
        JSONArray detail = new JSONArray();
        for (List<Trip> bar : barTrips) {
            detail.put(new JSONObject().put("riskScore", TripApi.summary(new JSONObject(), bar).getString("riskScore")));
        }
        Calendar last = (Calendar) end.clone();
        last.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return TripApi.summary(new JSONObject(), within)
                .put("startTime", day.format(start.getTime()))
                .put("endTime", day.format(last.getTime()))
                .put("jnyDetail", detail);
    }
}
