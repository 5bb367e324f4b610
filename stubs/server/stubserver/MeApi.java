package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The Me tab's endpoints: points ledger, system messages, feedback, nickname and portrait. */
class MeApi {

    /** Message type of the answer to a feedback (gethistorysysmsg "type"). */
    static final int MESSAGE_FEEDBACK = 5;

    static void register(final StubServer server) {
        final Store store = server.store;

        // The ledger has one credit per scored trip (its points), newest first, in 1-based pages.
        server.route("/api_bq/home/gethistoryintegral", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                int pageNum = Math.max(1, call.body.optInt("pageNum", 1));
                int pageSize = Math.max(1, call.body.optInt("pageSize", 20));
                List<Trip> trips = store.tripsOf(user.appId);
                JSONArray entries = new JSONArray();
                for (int i = (pageNum - 1) * pageSize; i < Math.min(trips.size(), pageNum * pageSize); i++) {
                    Trip trip = trips.get(i);
                    entries.put(new JSONObject()
                            .put("integral", trip.integral())
                            .put("startTime", Trip.time(trip.startMs()))
                            .put("comment", "行程积分（" + Trip.decimals(trip.distanceKm(), 2) + "公里，评分"
                                    + trip.riskScore() + "）"));
                }
                return StubServer.ok().put("usableIntegral", String.valueOf(store.points(user.appId)))
                        .put("integralArray", entries);
            }
        });

        // The messages the server's own events wrote for the user, newest first.
        server.route("/api_bq/home/gethistorysysmsg", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                JSONArray messages = new JSONArray();
                List<Store.Message> list = store.messages.get(user.appId);
                for (Store.Message m : list == null ? new ArrayList<Store.Message>() : list) {
                    messages.put(new JSONObject()
                            .put("type", m.type)
                            .put("value", m.value == null ? "" : m.value)
                            .put("message", m.message)
                            .put("createTime", Trip.time(m.time)));
                }
                return StubServer.ok().put("msgArray", messages);
            }
        });

        // The comment is the Base64 of the UTF-8 text; it is kept and answered with a message.
        server.route("/api_bq/home/addFeedback", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                String text;
                try {
                    text = new String(Base64.getMimeDecoder().decode(call.string("comment")), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    throw new StubServer.Fail(301, "反馈内容有误");
                }
                if (text.trim().isEmpty()) throw new StubServer.Fail(301, "反馈内容不能为空");
                List<String> list = store.feedback.get(user.appId);
                if (list == null) store.feedback.put(user.appId, list = new ArrayList<String>());
                list.add(text);
                store.addMessage(user.appId, MESSAGE_FEEDBACK, "", "我们已收到您的反馈，感谢您的支持！");
                return StubServer.ok();
            }
        });

        // The nickname that getuserdetails returns from now on.
        server.route("/api_bq/login/updateuserdetails", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                String name = call.string("nickName").trim();
                if (name.length() < 2 || name.length() > 10) throw new StubServer.Fail(302, "用户名长度为2~10位");
                user.nickName = name;
                return StubServer.ok().put("nickName", name);
            }
        });

        // A multipart upload through xUtils (not signed; appId in the query): the "images" part
        // becomes the user's portrait, served back under its own URL.
        server.route("/api_bq/login/updateuserportrait", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.user();
                byte[] image = call.multipart == null ? null : call.multipart.part("images");
                if (image == null || image.length == 0) throw new StubServer.Fail(303, "请选择头像图片");
                user.portrait = server.file("portrait-" + user.appId + "-" + System.nanoTime() + ".jpg", image);
                return StubServer.ok().put("portrait", user.portrait);
            }
        });
    }
}
