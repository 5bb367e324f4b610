package stubserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

/** Account endpoints: SMS codes, log in, password reset and change, log out, and the update check. */
class AccountApi {

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final SecureRandom random = new SecureRandom();

    static void register(final StubServer server) {
        final Store store = server.store;

        server.route("/api_bq/login/smssend", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                newCode(store, "login", telOf(call));
                return StubServer.ok();
            }
        });

        server.route("/api_bq/login/smssendtofindpw", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String tel = telOf(call);
                if (store.userByTel(tel) == null) throw new StubServer.Fail(201, "该手机号尚未注册");
                newCode(store, "findpw", tel);
                return StubServer.ok();
            }
        });

        // One URL for both ways of logging in, told apart by the key present: code or passWord.
        server.route("/api_bq/login/loginuser", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String tel = telOf(call);
                Store.User user = store.userByTel(tel);
                if (call.body.has("code")) {
                    checkCode(store, "login", tel, call.string("code"));
                    if (user == null) user = store.newUser(tel);
                } else if (user == null || user.password == null || !user.password.equals(call.string("passWord"))) {
                    throw new StubServer.Fail(203, "手机号或密码错误");
                }
                user.secret = newSecret();
                user.deviceToken = call.string("deviceToken");
                JSONObject driver = new JSONObject()
                        .put("appId", user.appId)
                        .put("secret", user.secret)
                        .put("usableGiveMoney", Trip.decimals(store.points(user.appId) / 100.0, 2))
                        .put("usableIntegral", String.valueOf(store.points(user.appId)));
                return StubServer.ok().put("userSocialDriver", driver);
            }
        });

        server.route("/api_bq/login/forgetpassword", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                String tel = telOf(call);
                Store.User user = store.userByTel(tel);
                if (user == null) throw new StubServer.Fail(201, "该手机号尚未注册");
                checkCode(store, "findpw", tel, call.string("code"));
                user.password = checkedPassword(call.string("passWord"));
                return StubServer.ok();
            }
        });

        server.route("/api_bq/login/changepassword", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                if (user.password == null || !user.password.equals(call.string("passWord"))) {
                    throw new StubServer.Fail(204, "原密码错误");
                }
                user.password = checkedPassword(call.string("newPassWord"));
                return StubServer.ok();
            }
        });

        server.route("/api_bq/login/logout", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                call.signedUser().secret = "";
                return StubServer.ok();
            }
        });

        // Sent before login too, and without an appId, so its signature cannot be checked.
        server.route("/pjms/user/getAppVersion", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                JSONObject version = store.seed.getJSONObject("appVersion");
                String used = call.string("useVersion");
                String latest = version.getString("latest");
                if (compareVersions(used, latest) >= 0) return StubServer.ok().put("status", "1");
                String type = compareVersions(used, version.getString("minimum")) < 0 ? "2" : "1";
                return StubServer.ok().put("status", "0").put("data", new JSONObject()
                        .put("versionNo", latest)
                        .put("versionType", type)
                        .put("downloadUrl", version.getString("downloadUrl"))
                        .put("versionInfo", version.getString("versionInfo")));
            }
        });
    }

    private static String telOf(StubServer.Call call) throws StubServer.Fail {
        String tel = call.string("tel").trim();
        if (!tel.matches("1\\d{10}")) throw new StubServer.Fail(200, "请输入正确的手机号码");
        return tel;
    }

    /** Issues the code the SMS would bring; it stays in the store and never goes into an answer. */
    private static String newCode(Store store, String purpose, String tel) {
        Store.SmsCode code = new Store.SmsCode();
        code.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        code.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        store.smsCodes.put(purpose + ":" + tel, code);
        return code.code;
    }

    /** A code is good once, for its purpose and number, until it expires. */
    private static void checkCode(Store store, String purpose, String tel, String given) throws StubServer.Fail {
        Store.SmsCode code = store.smsCodes.get(purpose + ":" + tel);
        if (code == null || code.expiresAt < System.currentTimeMillis() || !code.code.equals(given)) {
            throw new StubServer.Fail(202, "验证码错误或已过期");
        }
        store.smsCodes.remove(purpose + ":" + tel);
    }

    private static String checkedPassword(String password) throws StubServer.Fail {
        if (password.trim().length() < 6 || password.trim().length() > 12) {
            throw new StubServer.Fail(205, "密码长度为6-12位");
        }
        return password;
    }

    private static String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Compares dotted version numbers part by part; a missing or bad version counts as oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
