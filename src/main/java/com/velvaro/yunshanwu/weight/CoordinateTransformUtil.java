/*
 * The input pair goes through two stages. wgs84togcj02 adds an offset built from the helpers
 * transformLat and transformLng on coordinates taken relative to a fixed origin, and turns that
 * offset into degrees using the ellipsoid radii. gcj02tobd09 then perturbs the result in polar
 * form and shifts it. All methods are static and keep no state.
 */
package com.velvaro.yunshanwu.weight;

/**
 * 坐标系转换：设备定位给出 WGS-84，寺院坐标为百度 BD-09。
 * WGS-84 → GCJ-02（国测局偏移）→ BD-09。数组均为 {经度, 纬度}。
 */
public class CoordinateTransformUtil {
    private static final double PI = Math.PI;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 转百度坐标 BD-09
     */
    public static double[] wgs84tobd09(double lng, double lat) {
        double[] gcj = wgs84togcj02(lng, lat);
        return gcj02tobd09(gcj[0], gcj[1]);
    }

    private static double[] wgs84togcj02(double lng, double lat) {
        // The offset applies only inside China; elsewhere GCJ-02 equals WGS-84.
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        }
        // Both helpers take the same shifted inputs; their results are distances in the units of
        // A, which the next lines turn into degrees.
        double dlat = transformLat(lng - 105.0, lat - 35.0);
        double dlng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic is 1 - e²·sin²(lat), the term shared by both radii of curvature.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius A(1-e²)/magic^1.5 turns the northward offset into
        // degrees of latitude.
        dlat = (dlat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // The eastward offset uses the radius of the parallel, A/sqrt(magic)·cos(lat), so the same
        // distance spans more longitude further from the equator.
        dlng = (dlng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lng + dlng, lat + dlat};
    }

    private static double[] gcj02tobd09(double lng, double lat) {
        // Works in polar form: z is the distance from (0, 0) in degree units and theta is the
        // angle. Each is nudged by a small sine or cosine term before converting back and adding
        // the fixed shifts.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    private static double transformLat(double lng, double lat) {
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320.0 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double lng, double lat) {
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean outOfChina(double lng, double lat) {
        // A plain rectangle test. For example, (0, 0) meets lng < 72.004, so this returns true and
        // wgs84togcj02 returns the pair unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
