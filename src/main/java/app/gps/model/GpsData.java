package app.gps.model;

import sdk.common.app.core.libs.maps.geo.GeoPoint;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One GPS fix, parsed from an NMEA RMC sentence ($GNRMC or $GPRMC). Values the sentence does not
 * carry are -999; a recorded track (VTrack) adds the sensor and race values of each fix. The previous valid fix gives the step (distance and time) to this one, and its
 * heading when this sentence has none.
 */
public class GpsData {
    /** 1 for an active fix (A), 0 for a void one (V). */
    public int gpsStatus;
    /** UTC time of the fix in ms. */
    public long time;
    /** The invalid 0/0 until a sentence gives the position; never null. */
    public GeoPoint position = new GeoPoint(0, 0);
    /** km/h */
    public float speed = -999f;
    /** Degrees from north. */
    public float direction = -999f;
    public float altitude = -999f;
    public int satellites = -999;
    public float sensorValue = -999f;
    /** hPa */
    public float pressure = -999f;
    public float gsensorX = -999f, gsensorY = -999f, gsensorZ = -999f;
    /** Race marks: 2 start, 3 running, 4 finish; 0 none. */
    public int flag;
    /** The race's speed range (see DataPresenter.getSpeedRangeLabel). */
    public int rangeType;
    /** ms and metres since the race start. */
    public long duration;
    public int distance;
    /** Metres and ms from the previous valid fix; -1 without one. */
    public double stepDistance = -1;
    public long stepTime = -1;

    private boolean parsed;

    public GpsData(String nmeaSentence, GpsData previousValidFix) {
        parsed = parse(nmeaSentence);
        if (parsed && previousValidFix != null && previousValidFix.position.isValid() && position.isValid()) {
            stepDistance = distance(previousValidFix.position, position);
            stepTime = time - previousValidFix.time;
            if (direction == -999f) {
                direction = previousValidFix.direction;
            }
        }
    }

    /** The sentence was an RMC sentence with a correct checksum. */
    public boolean isParsed() {
        return parsed;
    }

    /** Parsed, and the receiver had a fix with a position. */
    public boolean isValid() {
        return parsed && gpsStatus == 1 && position.isValid();
    }

    public float getSensorSpeed() {
        return sensorValue;
    }

    private boolean parse(String s) {
        if (s == null || !(s.startsWith("$GNRMC,") || s.startsWith("$GPRMC,"))) {
            return false;
        }
        int star = s.indexOf('*');
        if (star > 0) {
            int sum = 0;
            for (int i = 1; i < star; i++) {
                sum ^= s.charAt(i);
            }
            try {
                if (Integer.parseInt(s.substring(star + 1).trim(), 16) != sum) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
            s = s.substring(0, star);
        }
        String[] f = s.split(",", -1);
        if (f.length < 10) {
            return false;
        }
        try {
            gpsStatus = "A".equals(f[2]) ? 1 : 0;
            if (f[1].length() >= 6 && f[9].length() == 6) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.clear();
                c.set(2000 + Integer.parseInt(f[9].substring(4, 6)), Integer.parseInt(f[9].substring(2, 4)) - 1,
                        Integer.parseInt(f[9].substring(0, 2)), Integer.parseInt(f[1].substring(0, 2)),
                        Integer.parseInt(f[1].substring(2, 4)), Integer.parseInt(f[1].substring(4, 6)));
                time = c.getTimeInMillis() + (f[1].length() > 7 ? Math.round(Double.parseDouble(f[1].substring(6)) * 1000) : 0);
            }
            if (!f[3].isEmpty() && !f[5].isEmpty()) {
                position = new GeoPoint(degrees(f[3], f[4], "S"), degrees(f[5], f[6], "W"));
            }
            if (!f[7].isEmpty()) {
                speed = (float) (Double.parseDouble(f[7]) * 1.852);
            }
            if (!f[8].isEmpty()) {
                direction = Float.parseFloat(f[8]);
            }
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    /** ddmm.mmmm (or dddmm.mmmm) and a hemisphere to signed degrees. */
    private static double degrees(String value, String hemisphere, String negative) {
        int dot = value.indexOf('.');
        int degLen = (dot < 0 ? value.length() : dot) - 2;
        double deg = Integer.parseInt(value.substring(0, degLen)) + Double.parseDouble(value.substring(degLen)) / 60.0;
        return negative.equals(hemisphere) ? -deg : deg;
    }

    private static double distance(GeoPoint a, GeoPoint b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }
}
