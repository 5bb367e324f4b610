package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;


/** The main screen's endpoints: the profile behind the start-up routing, the home totals and the banners. */
class HomeApi {

    static void register(final StubServer server) {
        final Store store = server.store;

        // carStruts "1" once the user's car is stored; obdId "" while no device is bound.
        server.route("/api_bq/login/getuserdetails", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                Store.Device device = store.deviceOf(user.appId);
                return StubServer.ok()
                        .put("portrait", user.portrait)
                        .put("nickName", user.nickName)
                        .put("obdId", device == null ? "" : device.obdId)
                        .put("carStruts", store.cars.containsKey(user.appId) ? "1" : "0")
                        .put("open_SDK", user.openSdk)
                        .put("usableIntegral", String.valueOf(store.points(user.appId)));
            }
        });

        // Unsigned in the app. Sums over all the user's trips; the score is their distance-weighted mean.
        server.route("/api_bq/home/getjnytotalinfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject totals = TripApi.summary(new JSONObject(), store.tripsOf(call.user().appId));
                return StubServer.ok().put("isExample", false)
                        .put("distanceTravelled", totals.getDouble("distanceTravelled"))
                        .put("duration", totals.getString("duration"))
                        .put("riskScore", totals.getInt("riskScore"));
            }
        });

        // Unsigned in the app. The banners of seed.json, in order; none is a legitimate answer.
        server.route("/api_bq/home/getindexbanner", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONArray seeded = store.seed.getJSONArray("banners");
                JSONArray banners = new JSONArray();
                for (int i = 0; i < seeded.length(); i++) {
                    JSONObject banner = seeded.getJSONObject(i);
                    banners.put(new JSONObject().put("bannerImgUrl", server.file(banner.getString("image")))
                            .put("bannerActiveUrl", banner.getString("link")));
                }
                return StubServer.ok().put("bannerArray", banners);
            }
        });
    }
}
