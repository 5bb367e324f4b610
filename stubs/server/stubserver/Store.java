package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's state, all in memory. What a real operator would enter (latest app version, car
 * catalogue, known devices with their SIM plans, banners) comes from the seed file seed.json.
 */
public class Store {

    public static class User {
        public int appId;
        public String tel;
        /** Null for a user who has only logged in by SMS code. */
        public String password;
        /** Current HMAC key; a new one at every login, "" after a logout. */
        public String secret = "";
        public String deviceToken = "";
        public String nickName;
        public String portrait = "";
        public boolean openSdk = true;
    }

    public static class SmsCode {
        public String code;
        public long expiresAt;
    }

    /** A known OBD device with its SIM plan, bound to at most one user. */
    public static class Device {
        public String obdId;
        public int appId;
        public JSONObject seed;
        /** The real-name submission for the device's SIM, or null before any. */
        public RealName realName;
    }

    /** A SIM real-name submission: the holder, the names of the photos sent by FTP, the review status. */
    public static class RealName {
        public String userName, idCard, pic1, pic2, facePic, status;
    }

    /** An open e-fence: its centre on the map (BD-09) and by GPS (WGS-84), its address and radius in metres. */
    public static class Fence {
        public double latitude, longitude, gpsLatitude, gpsLongitude;
        public String address;
        public int range;
    }

    public static class Car {
        public String carBand = "", carSerious = "", carNo = "", vCode = "", eCode = "", owner = "";
    }

    public static class Message {
        public int type;
        public String value, message;
        public long time;
    }

    public final JSONObject seed;
    public final Map<Integer, User> users = new HashMap<Integer, User>();
    /** SMS codes by purpose + ":" + tel. */
    public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    public final Map<Integer, Car> cars = new HashMap<Integer, Car>();
    /** Open e-fences by appId. */
    public final Map<Integer, Fence> fences = new HashMap<Integer, Fence>();
    public final List<Trip> trips = new ArrayList<Trip>();
    public final Map<Integer, List<Message>> messages = new HashMap<Integer, List<Message>>();
    /** Feedback texts (decoded) by appId, oldest first. */
    public final Map<Integer, List<String>> feedback = new HashMap<Integer, List<String>>();
    private int nextAppId = 1000;

    Store(byte[] seedJson) {
        try {
            seed = new JSONObject(new String(seedJson, StandardCharsets.UTF_8));
            JSONArray known = seed.getJSONArray("devices");
            for (int i = 0; i < known.length(); i++) {
                Device device = new Device();
                device.seed = known.getJSONObject(i);
                device.obdId = device.seed.getString("obdId");
                devices.put(device.obdId, device);
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    public User userByTel(String tel) {
        for (User user : users.values()) {
            if (user.tel.equals(tel)) return user;
        }
        return null;
    }

    public User newUser(String tel) {
        User user = new User();
        user.appId = ++nextAppId;
        user.tel = tel;
        user.nickName = tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
        users.put(user.appId, user);
        return user;
    }

    /** The device bound to the user, or null. */
    public Device deviceOf(int appId) {
        for (Device device : devices.values()) {
            if (device.appId == appId) return device;
        }
        return null;
    }

    /** The user's trips, newest first. */
    public List<Trip> tripsOf(int appId) {
        List<Trip> list = new ArrayList<Trip>();
        for (Trip trip : trips) {
            if (trip.appId == appId) list.add(trip);
        }
        java.util.Collections.sort(list, new java.util.Comparator<Trip>() {
            @Override
            public int compare(Trip a, Trip b) {
                return Long.compare(b.startMs(), a.startMs());
            }
        });
        return list;
    }

    /** The user's points balance: the sum of the points of all their trips. */
    public long points(int appId) {
        long sum = 0;
        for (Trip trip : tripsOf(appId)) sum += trip.integral();
        return sum;
    }

    public void addMessage(int appId, int type, String value, String message) {
        Message m = new Message();
        m.type = type;
        m.value = value;
        m.message = message;
        m.time = System.currentTimeMillis();
        List<Message> list = messages.get(appId);
        if (list == null) messages.put(appId, list = new ArrayList<Message>());
        list.add(0, m);
    }
}
