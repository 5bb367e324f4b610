/*
 * Static helpers for a great-circle distance on a 6371.0088 km sphere and for WGS-84, GCJ-02 and
 * BD-09 conversions. wgsToGcj leaves points outside a latitude and longitude box unchanged, and
 * gcjToWgs inverts it with five correction steps.
 */
package stubserver;

/**
 * Distances and the public coordinate-system formulas: WGS-84 (GPS), GCJ-02 (what the SDK's location
 * library reports inside China) and BD-09 (what the app draws on its map).
 */
public class Geo {

    private static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;

    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static boolean outsideChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** GCJ-02 offset of a WGS-84 point, as {dLat, dLon}. */
    private static double[] offset(double lat, double lon) {
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = lat / 180.0 * Math.PI, magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sqrt = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrt) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrt * Math.cos(rad) * Math.PI);
        return new double[]{dLat, dLon};
    }

    public static double[] wgsToGcj(double lat, double lon) {
        if (outsideChina(lat, lon)) return new double[]{lat, lon};
        double[] d = offset(lat, lon);
        return new double[]{lat + d[0], lon + d[1]};
    }

    /** The inverse of wgsToGcj, by iteration. */
    public static double[] gcjToWgs(double lat, double lon) {
        double wLat = lat, wLon = lon;
        for (int i = 0; i < 5; i++) {
            double[] g = wgsToGcj(wLat, wLon);
            wLat += lat - g[0];
            wLon += lon - g[1];
        }
        return new double[]{wLat, wLon};
    }

    public static double[] gcjToBd(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
