/*
 * Registers the upload endpoint and the /pjms/driving/ query endpoints. An upload is checked
 * against the user named by uId and an HMAC over the UPLOAD_SIGNED values. A repeat with the same
 * user, start time and point count is accepted without being stored again, and any other upload is
 * stored along with a message to the user. Every query goes through query(), which checks the
 * signature of the user named by userId before passing that user's trips from Store.tripsOf to the
 * Query. Lists, periods, summaries, track events and advice are then built from Trip's figures.
 */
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
 * The recorder SDK's endpoints: the journey upload (procOffboardTrip) and its signed V3 journey
 * queries. Answers come from the user's stored trips, computed by Trip's rules. Each query is
 * signed by SignedJourneyRequest's rules with the current secret of the user named by "userId";
 * times in its payloads ("sttTme", "endTme") are epoch seconds.
 */
class TripApi {

    static final int MESSAGE_TRIP = 4;

    /** The upload's signed values, in order; arrays are signed by their length, absent keys as "null". */
    private static final String[] UPLOAD_SIGNED = {"cC", "cT", "callMatrix", "chId", "dId", "dOS", "dTp",
            "graMatrix", "laMod", "mT", "pNo", "sdV", "syV", "uC", "uId", "vin"};

    private interface Query {
        JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception;
    }

    static void register(final StubServer server) {
        final Store store = server.store;

        // Answers {"status", "message"}: 0 for a stored or repeated upload (the SDK resends its queue),
        // another status for an upload it must drop (unknown user, bad signature, no points).
        server.route("/telemetry/procOffboardTrip", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = store.users.get(number(call.string("uId")));
                if (user == null) return status(1, "unknown user");
                if (user.secret.isEmpty()
                        || !call.string("s").equalsIgnoreCase(StubServer.hmacSha1Hex(uploadText(call.body), user.secret))) {
                    return status(2, "bad signature");
                }
                JSONArray mT = call.body.optJSONArray("mT");
                if (mT == null || mT.length() == 0) return status(3, "no points");
                Trip trip = new Trip(user.appId, mT);
                for (Trip stored : store.trips) {
                    if (stored.appId == trip.appId && stored.startMs() == trip.startMs()
                            && stored.points.size() == trip.points.size()) {
                        return status(0, "success");
                    }
                }
                store.trips.add(trip);
                store.addMessage(trip.appId, MESSAGE_TRIP, String.valueOf(trip.startSeconds()), "您" + Trip.time(trip.startMs())
                        + "开始的行程已评分：" + trip.riskScore() + "分，获得" + trip.integral() + "积分");
                return status(0, "success");
            }
        });

        query(server, "getJourneyV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                return StubServer.ok().put("journeyEvents", events(trip(call, trips)));
            }
        });
        query(server, "getJourneyAdviceV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                return advice(trip(call, trips));
            }
        });
        query(server, "getJourneyListV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                long from = seconds(call, "sttTme"), to = seconds(call, "endTme");
                List<Trip> list = new ArrayList<Trip>();
                for (Trip trip : trips) {
                    if (trip.startSeconds() >= from && trip.startSeconds() <= to) list.add(trip);
                }
                return StubServer.ok().put("journeys", details(list));
            }
        });
        query(server, "getJourneyListByDayV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                return StubServer.ok().put("journeys", details(within(trips, period(call, Calendar.DAY_OF_MONTH))));
            }
        });
        query(server, "getPagingJourneyListV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                int pageNo = Math.max(1, number(call.string("pageNo")));
                int pageSize = Math.max(1, number(call.string("pageSize")));
                int from = Math.min(trips.size(), (pageNo - 1) * pageSize);
                return StubServer.ok().put("total", trips.size())
                        .put("journeys", details(trips.subList(from, Math.min(trips.size(), from + pageSize))));
            }
        });
        query(server, "getLatestJourneyV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                if (trips.isEmpty()) throw new StubServer.Fail(301, "暂无行程");
                JSONObject answer = StubServer.ok().put("journey", trips.get(0).detailJson());
                if ("1".equals(call.string("loadTrack"))) answer.put("journeyEvents", events(trips.get(0)));
                return answer;
            }
        });
        query(server, "getSummaryV3", new Query() {
            @Override
            public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                return summary(StubServer.ok(), trips);
            }
        });
        final int[] fields = {Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR, Calendar.DAY_OF_MONTH};
        final String[] names = {"getWeekSummaryV3", "getMonthSummaryV3", "getYearSummaryV3", "getDaySummaryV3"};
        final String[] formats = {"yyyy-MM-dd", "yyyy-MM", "yyyy", "yyyy-MM-dd"};
        for (int i = 0; i < names.length; i++) {
            final int field = fields[i];
            final String format = formats[i];
            query(server, names[i], new Query() {
                @Override
                public JSONObject answer(StubServer.Call call, List<Trip> trips) throws Exception {
                    long[] period = period(call, field);
                    SimpleDateFormat text = new SimpleDateFormat(format, Locale.getDefault());
                    return summary(StubServer.ok(), within(trips, period))
                            .put("startTime", text.format(new Date(period[0])))
                            .put("endTime", text.format(new Date(period[1] - 1)));
                }
            });
        }
    }

    /** Routes one signed query: the signature is checked before the user's trips (newest first) are read. */
    private static void query(final StubServer server, String name, final Query query) {
        server.route("/pjms/driving/" + name, new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = server.store.users.get(number(call.string("userId")));
                if (user == null) throw new StubServer.Fail(101, "用户不存在");
                if (user.secret.isEmpty() || !call.string("signature").equalsIgnoreCase(
                        StubServer.hmacSha1Hex(StubServer.signedText(call.body, "signature"), user.secret))) {
                    throw new StubServer.Fail(102, "该账号已在其他设备登录");
                }
                return query.answer(call, server.store.tripsOf(user.appId));
            }
        });
    }

    private static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String uploadText(JSONObject body) {
        StringBuilder text = new StringBuilder();
        for (String key : UPLOAD_SIGNED) {
            Object value = body.opt(key);
            text.append(value instanceof JSONArray ? String.valueOf(((JSONArray) value).length()) : String.valueOf(value));
        }
        return text.toString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long seconds(StubServer.Call call, String key) throws StubServer.Fail {
        try {
            return Long.parseLong(call.string(key).trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(300, "时间格式错误");
        }
    }

    /** The user's journey that started in the second given by "sttTme". */
    private static Trip trip(StubServer.Call call, List<Trip> trips) throws Exception {
        long start = seconds(call, "sttTme");
        for (Trip trip : trips) {
            if (trip.startSeconds() == start) return trip;
        }
        throw new StubServer.Fail(301, "行程不存在");
    }

    /** [start, end) in ms of the local calendar day, week (from Sunday), month or year holding "sttTme". */
    private static long[] period(StubServer.Call call, int field) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds(call, "sttTme") * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (field == Calendar.WEEK_OF_YEAR) c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        if (field == Calendar.MONTH || field == Calendar.YEAR) c.set(Calendar.DAY_OF_MONTH, 1);
        if (field == Calendar.YEAR) c.set(Calendar.MONTH, Calendar.JANUARY);
        long start = c.getTimeInMillis();
        c.add(field, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    private static List<Trip> within(List<Trip> trips, long[] period) {
        List<Trip> list = new ArrayList<Trip>();
        for (Trip trip : trips) {
            if (trip.startMs() >= period[0] && trip.startMs() < period[1]) list.add(trip);
        }
        return list;
    }

    private static JSONArray details(List<Trip> trips) throws Exception {
        JSONArray array = new JSONArray();
        for (Trip trip : trips) array.put(trip.detailJson().put("sttTme", String.valueOf(trip.startSeconds())));
        return array;
    }

    /**
     * Totals of the trips, with their scores weighted by distance (as the journey list's day totals are):
     * count, distance (km), duration (min), counts of harsh events and speeding runs, points.
     */
    static JSONObject summary(JSONObject answer, List<Trip> trips) throws Exception {
        double km = 0, risk = 0;
        double[] scores = new double[7];
        long minutes = 0;
        int accel = 0, decel = 0, overSpeed = 0, points = 0;
        for (Trip trip : trips) {
            double d = trip.distanceKm();
            double[] s = {trip.speedScore(), trip.decelScore(), trip.distanceScore(), trip.areaScore(),
                    trip.durationScore(), trip.nightScore(), trip.accelScore()};
            for (int i = 0; i < s.length; i++) scores[i] += s[i] * d;
            km += d;
            risk += trip.riskScore() * d;
            minutes += trip.durationS() / 60;
            accel += trip.events(51, false).size();
            decel += trip.events(52, false).size();
            overSpeed += trip.speedingRuns().size();
            points += trip.integral();
        }
        String[] names = {"speedScore", "decelScore", "distanceScore", "areaScore", "durationScore", "nightScore", "accelScore"};
        for (int i = 0; i < names.length; i++) answer.put(names[i], Trip.decimals(km == 0 ? 0 : scores[i] / km, 0));
        return answer.put("journeyCount", trips.size())
                .put("distanceTravelled", Trip.decimals(km, 2))
                .put("duration", String.valueOf(minutes))
                .put("riskScore", String.valueOf(km == 0 ? 0 : Math.round(risk / km)))
                .put("accelCount", String.valueOf(accel))
                .put("decelCount", String.valueOf(decel))
                .put("overSpeedCount", String.valueOf(overSpeed))
                .put("integral", String.valueOf(points));
    }

    /**
     * The journey's path as the app draws it, on its map's coordinates (BD-09): 3 start, 4 end, 51/52 harsh
     * acceleration/braking (151/152 when serious), 53 harsh turn, 13 speeding, 1 other points; speed in km/h.
     */
    static JSONArray events(Trip trip) throws Exception {
        JSONArray array = new JSONArray();
        int last = trip.points.size() - 1;
        for (int i = 0; i <= last; i++) {
            Trip.Point p = trip.points.get(i);
            int type = i == 0 ? 3 : i == last ? 4
                    : p.type == 51 || p.type == 52 ? p.type + (Trip.serious(p) ? 100 : 0)
                    : p.type == 53 ? 53 : Trip.speeding(p) ? 13 : 1;
            double[] bd = Geo.gcjToBd(p.lat, p.lon);
            array.put(new JSONObject().put("eventType", type).put("latitude", bd[0]).put("longitude", bd[1])
                    .put("eventSpeed", p.speed * 3.6).put("bearing", p.bearing));
        }
        return array;
    }

    /** Speeding runs and harsh accelerations / brakings of one journey, graded "1" serious or "2" general. */
    static JSONObject advice(Trip trip) throws Exception {
        JSONArray speeding = new JSONArray();
        for (List<Integer> run : trip.speedingRuns()) {
            speeding.put(place(trip.points.get(run.get(0))).put("evtDst", Trip.decimals(trip.speedingKm(run), 2)));
        }
        double km = trip.distanceKm();
        JSONObject answer = StubServer.ok().put("speedAdvice", new JSONObject()
                .put("hasSpdAvc", speeding.length() > 0)
                .put("oveSpdDst", Trip.decimals(trip.speedingKm(), 2))
                .put("oveSpdPercent", Trip.decimals(km == 0 ? 0 : 100 * trip.speedingKm() / km, 1))
                .put("ttlDst", Trip.decimals(km, 2))
                .put("oveSpdLst", speeding));
        String[][] keys = {{"accelAdvice", "hasAelAvc", "gnlAelCnt", "srsAelCnt", "ttlAelCnt", "aelLst"},
                {"decelAdvice", "hasDelAvc", "gnlDelCnt", "srsDelCnt", "ttlDelCnt", "delLst"}};
        for (int k = 0; k < 2; k++) {
            List<Trip.Point> all = trip.events(51 + k, false);
            int serious = trip.events(51 + k, true).size();
            JSONArray list = new JSONArray();
            for (Trip.Point p : all) list.put(place(p).put("evtTyp", Trip.serious(p) ? "1" : "2"));
            answer.put(keys[k][0], new JSONObject().put(keys[k][1], !all.isEmpty())
                    .put(keys[k][2], String.valueOf(all.size() - serious)).put(keys[k][3], String.valueOf(serious))
                    .put(keys[k][4], String.valueOf(all.size())).put(keys[k][5], list));
        }
        return answer;
    }

    private static JSONObject place(Trip.Point p) throws Exception {
        double[] bd = Geo.gcjToBd(p.lat, p.lon);
        return new JSONObject().put("evtLat", String.valueOf(bd[0])).put("evtLng", String.valueOf(bd[1]))
                .put("evtTme", Trip.time(p.time));
    }
}
