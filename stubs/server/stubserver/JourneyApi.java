package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The app's own journey endpoints, all computed from the user's stored trips (see Trip for the rules). */
class JourneyApi {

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
    }
}
