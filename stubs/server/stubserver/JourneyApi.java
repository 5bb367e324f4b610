package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's own journey endpoints, all computed from the user's stored trips (see Trip for the rules).
 * Several trips together (a day, a week, a month, a year) score the distance-weighted mean of their scores.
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
                JSONObject day = null;
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                double km = 0, money = 0, weighted = 0;
                long minutes = 0;
                for (Trip trip : trips) {
                    String tripDate = date.format(new Date(trip.startMs()));
                    if (day == null || !day.getString("dailyDate").equals(tripDate)) {
                        day = new JSONObject().put("dailyDate", tripDate).put("jnyDetail", new JSONArray());
                        days.put(day);
                        km = money = weighted = minutes = 0;
                    }
                    day.getJSONArray("jnyDetail").put(trip.detailJson());
                    km += trip.distanceKm();
                    minutes += trip.durationS() / 60;
                    money += trip.integral() / 100.0;
                    weighted += trip.riskScore() * trip.distanceKm();
                    day.put("dailyDistance", Trip.decimals(km, 2))
                            .put("dailyDuration", String.valueOf(minutes))
                            .put("dailyGiveMoney", Trip.decimals(money, 2))
                            .put("dailyRiskScore", String.valueOf(km == 0 ? 0 : Math.round(weighted / km)));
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
                double km = trip.distanceKm(), speedingKm = trip.speedingKm();
                JSONArray runs = new JSONArray();
                for (List<Integer> run : trip.speedingRuns()) {
                    runs.put(event(trip.points.get(run.get(0))).put("evtDst", Trip.decimals(trip.speedingKm(run), 2)));
                }
                JSONObject speed = new JSONObject().put("hasSpdAvc", runs.length() > 0)
                        .put("oveSpdDst", Trip.decimals(speedingKm, 2))
                        .put("oveSpdPercent", Trip.decimals(km == 0 ? 0 : 100 * speedingKm / km, 1))
                        .put("ttlDst", Trip.decimals(km, 2))
                        .put("oveSpdLst", runs);
                return StubServer.ok().put("speedAdvice", speed)
                        .put("accelAdvice", harsh(trip, 51, "Ael"))
                        .put("decelAdvice", harsh(trip, 52, "Del"));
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

    /** The advice on the events of one type (51 or 52), its keys named with infix (Ael or Del). */
    private static JSONObject harsh(Trip trip, int type, String infix) throws Exception {
        List<Trip.Point> all = trip.events(type, false);
        int serious = trip.events(type, true).size();
        JSONArray list = new JSONArray();
        for (Trip.Point p : all) list.put(event(p).put("evtTyp", Trip.serious(p) ? "1" : "2"));
        String lower = infix.toLowerCase(Locale.US);
        return new JSONObject().put("has" + infix + "Avc", !all.isEmpty())
                .put("gnl" + infix + "Cnt", String.valueOf(all.size() - serious))
                .put("srs" + infix + "Cnt", String.valueOf(serious))
                .put("ttl" + infix + "Cnt", String.valueOf(all.size()))
                .put(lower + "Lst", list);
    }

    private static JSONObject event(Trip.Point p) throws Exception {
        double[] bd = Geo.gcjToBd(p.lat, p.lon);
        return new JSONObject().put("evtLat", Trip.decimals(bd[0], 6)).put("evtLng", Trip.decimals(bd[1], 6))
                .put("evtTme", Trip.time(p.time));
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
        double[] barKm = new double[bars], barWeighted = new double[bars];
        double km = 0, speed = 0, accel = 0, decel = 0, distance = 0, duration = 0, night = 0, area = 0, risk = 0;
        long minutes = 0;
        int accels = 0, decels = 0;
        for (Trip trip : trips) {
            if (trip.startMs() < start.getTimeInMillis() || trip.startMs() >= end.getTimeInMillis()) continue;
            double w = trip.distanceKm();
            km += w;
            minutes += trip.durationS() / 60;
            accels += trip.events(51, false).size();
            decels += trip.events(52, false).size();
            speed += w * trip.speedScore();
            accel += w * trip.accelScore();
            decel += w * trip.decelScore();
            distance += w * trip.distanceScore();
            duration += w * trip.durationScore();
            night += w * trip.nightScore();
            area += w * trip.areaScore();
            risk += w * trip.riskScore();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(trip.startMs());
            int bar = type == 0 ? at.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
                    : type == 1 ? at.get(Calendar.DAY_OF_MONTH) - 1 : at.get(Calendar.MONTH);
            barKm[bar] += w;
            barWeighted[bar] += w * trip.riskScore();
        }
        JSONArray detail = new JSONArray();
        for (int i = 0; i < bars; i++) {
            detail.put(new JSONObject().put("riskScore", String.valueOf(mean(barWeighted[i], barKm[i]))));
        }
        Calendar last = (Calendar) end.clone();
        last.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return new JSONObject()
                .put("startTime", day.format(start.getTime()))
                .put("endTime", day.format(last.getTime()))
                .put("riskScore", String.valueOf(mean(risk, km)))
                .put("speedScore", String.valueOf(mean(speed, km)))
                .put("accelScore", String.valueOf(mean(accel, km)))
                .put("decelScore", String.valueOf(mean(decel, km)))
                .put("distanceScore", String.valueOf(mean(distance, km)))
                .put("durationScore", String.valueOf(mean(duration, km)))
                .put("nightScore", String.valueOf(mean(night, km)))
                .put("areaScore", String.valueOf(mean(area, km)))
                .put("distanceTravelled", Trip.decimals(km, 2))
                .put("duration", String.valueOf(minutes))
                .put("accelCount", String.valueOf(accels))
                .put("decelCount", String.valueOf(decels))
                .put("jnyDetail", detail);
    }

    /** The rounded distance-weighted mean; 0 with no distance. */
    private static long mean(double weighted, double km) {
        return km == 0 ? 0 : Math.round(weighted / km);
    }
}
