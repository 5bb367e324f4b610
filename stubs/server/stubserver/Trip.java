/*
 * Builds a journey from an uploaded mT array and works out every shown figure from its points each
 * time it is asked, with nothing cached. The sub-scores feed riskScore, which feeds integral and
 * then giveMoney, and detailJson formats all of them as strings. Methods that read the first or
 * last point need at least one point. Night hours and time text follow the JVM's default time zone
 * and locale.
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
 * One journey as the SDK uploaded it (its mT points), with every value the app shows computed from them.
 *
 * The stub server's own rules (the real service's are unknown):
 * - distance: the sum of great-circle steps between consecutive points; duration: last minus first fix time.
 * - speeding: a point faster than SPEEDING_KMH; a run of such points is one speeding event.
 * - harsh acceleration / braking / turn: points of type 51 / 52 / 53; serious when |accV| >= SERIOUS_ACCV.
 * - idling: time between points slower than 1 m/s. Night: 22:00 to 05:00 local time.
 * - sub-scores, 0 to 100: speed 100 - 300 x the speeding share of the distance; accel and decel 100 - 10 per
 *   general and - 20 per serious event; distance 100 up to 100 km, then - 1 per 5 km (at least 40);
 *   duration (fatigue) 100 up to 2 h, then - 25 per hour; night 100 - 60 x the night share of the time;
 *   area 100 - 10 per harsh turn. Each at least 0.
 * - risk score: the rounded weighted mean: speed .25, accel .15, decel .15, night .15, distance .1,
 *   duration .1, area .1.
 * - points (integral): the distance in km times the risk score / 100, rounded; giveMoney: points / 100 yuan.
 */
public class Trip {

    public static final double SPEEDING_KMH = 120;
    public static final double SERIOUS_ACCV = 3.5;

    public static class Point {
        public int type;
        public long time;
        public double lat, lon, speed, accV, bearing;
    }

    public final int appId;
    public final List<Point> points = new ArrayList<Point>();

    /** Reads the mT array of an upload; points come in time order. */
    public Trip(int appId, JSONArray mT) throws Exception {
        this.appId = appId;
        for (int i = 0; i < mT.length(); i++) {
            JSONObject p = mT.getJSONObject(i);
            Point point = new Point();
            point.type = p.getInt("tp");
            point.time = p.getLong("saT");
            point.lat = p.getDouble("lat");
            point.lon = p.getDouble("lon");
            point.speed = p.getDouble("spd");
            point.accV = p.optDouble("accV", 0);
            point.bearing = p.optDouble("ori", 0);
            points.add(point);
        }
    }

    public long startMs() {
        return points.get(0).time;
    }

    public long endMs() {
        return points.get(points.size() - 1).time;
    }

    /** The journey's id in the app: its start in whole epoch seconds. */
    public long startSeconds() {
        return startMs() / 1000;
    }

    public long durationS() {
        return (endMs() - startMs()) / 1000;
    }

    public double distanceKm() {
        double km = 0;
        for (int i = 1; i < points.size(); i++) km += stepKm(i);
        return km;
    }

    private double stepKm(int i) {
        return Geo.distanceKm(points.get(i - 1).lat, points.get(i - 1).lon, points.get(i).lat, points.get(i).lon);
    }

    public double avgSpeedKmh() {
        return durationS() == 0 ? 0 : distanceKm() / (durationS() / 3600.0);
    }

    public double maxSpeedKmh() {
        double max = 0;
        for (Point p : points) max = Math.max(max, p.speed * 3.6);
        return max;
    }

    public static boolean speeding(Point p) {
        return p.speed * 3.6 > SPEEDING_KMH;
    }

    /** Runs of speeding points, each as the indexes of its points. */
    public List<List<Integer>> speedingRuns() {
        List<List<Integer>> runs = new ArrayList<List<Integer>>();
        List<Integer> run = null;
        for (int i = 0; i < points.size(); i++) {
            if (speeding(points.get(i))) {
                if (run == null) runs.add(run = new ArrayList<Integer>());
                run.add(i);
            } else {
                run = null;
            }
        }
        return runs;
    }

    /** The distance driven into speeding points. */
    public double speedingKm(List<Integer> run) {
        double km = 0;
        for (int i : run) {
            if (i > 0) km += stepKm(i);
        }
        return km;
    }

    public double speedingKm() {
        double km = 0;
        for (List<Integer> run : speedingRuns()) km += speedingKm(run);
        return km;
    }

    /** Points of the given event type (51, 52 or 53), optionally only the serious ones. */
    public List<Point> events(int type, boolean seriousOnly) {
        List<Point> list = new ArrayList<Point>();
        for (Point p : points) {
            if (p.type == type && (!seriousOnly || serious(p))) list.add(p);
        }
        return list;
    }

    public static boolean serious(Point p) {
        return Math.abs(p.accV) >= SERIOUS_ACCV;
    }

    public long idlingS() {
        long ms = 0;
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).speed < 1) ms += points.get(i).time - points.get(i - 1).time;
        }
        return ms / 1000;
    }

    private static boolean night(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 5;
    }

    public boolean night() {
        return nightShare() > 0;
    }

    private double nightShare() {
        long all = endMs() - startMs(), night = 0;
        for (int i = 1; i < points.size(); i++) {
            if (night(points.get(i).time)) night += points.get(i).time - points.get(i - 1).time;
        }
        return all == 0 ? (night(startMs()) ? 1 : 0) : (double) night / all;
    }

    private static double atLeast(double floor, double value) {
        return Math.max(floor, Math.min(100, value));
    }

    public double speedScore() {
        double km = distanceKm();
        return atLeast(0, 100 - 300 * (km == 0 ? 0 : speedingKm() / km));
    }

    private double eventScore(int type) {
        int all = events(type, false).size(), serious = events(type, true).size();
        return atLeast(0, 100 - 10 * (all - serious) - 20 * serious);
    }

    public double accelScore() {
        return eventScore(51);
    }

    public double decelScore() {
        return eventScore(52);
    }

    public double distanceScore() {
        return atLeast(40, 100 - Math.max(0, distanceKm() - 100) / 5);
    }

    public double durationScore() {
        return atLeast(0, 100 - 25 * Math.max(0, durationS() / 3600.0 - 2));
    }

    public double nightScore() {
        return atLeast(0, 100 - 60 * nightShare());
    }

    public double areaScore() {
        return atLeast(0, 100 - 10 * events(53, false).size());
    }

    public int riskScore() {
        return (int) Math.round(.25 * speedScore() + .15 * accelScore() + .15 * decelScore() + .15 * nightScore()
                + .1 * distanceScore() + .1 * durationScore() + .1 * areaScore());
    }

    public int integral() {
        return (int) Math.round(distanceKm() * riskScore() / 100);
    }

    public String giveMoney() {
        return String.format(Locale.US, "%.2f", integral() / 100.0);
    }

    /** Local time as the app shows and parses it. */
    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    }

    /** Address text of a point: there is no geocoder here, so its coordinates. */
    public static String address(Point p) {
        return String.format(Locale.US, "%.4f,%.4f", p.lat, p.lon);
    }

    public static String decimals(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /** The journey as the app's journey list and detail screens read it (every value a string). */
    public JSONObject detailJson() throws Exception {
        return new JSONObject()
                .put("riskScore", String.valueOf(riskScore()))
                .put("startTime", time(startMs()))
                .put("endTime", time(endMs()))
                .put("startAddress", address(points.get(0)))
                .put("endAddress", address(points.get(points.size() - 1)))
                .put("distanceTravelled", decimals(distanceKm(), 2))
                .put("distanceUnits", "公里")
                .put("duration", String.valueOf(durationS() / 60))
                .put("integral", String.valueOf(integral()))
                .put("avgSpeed", decimals(avgSpeedKmh(), 1))
                .put("maxSpeed", decimals(maxSpeedKmh(), 1))
                .put("giveMoney", giveMoney())
                .put("speedScore", decimals(speedScore(), 0))
                .put("decelScore", decimals(decelScore(), 0))
                .put("distanceScore", decimals(distanceScore(), 0))
                .put("areaScore", decimals(areaScore(), 0))
                .put("durationScore", decimals(durationScore(), 0))
                .put("nightScore", decimals(nightScore(), 0))
                .put("accelScore", decimals(accelScore(), 0))
                .put("accelCount", String.valueOf(events(51, false).size()))
                .put("decelCount", String.valueOf(events(52, false).size()))
                .put("idlingTime", String.valueOf(idlingS() / 60))
                .put("nightFlag", night() ? "1" : "0")
                .put("overSpeedCount", String.valueOf(speedingRuns().size()));
    }
}
