// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.vehicledata.nmea;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns the NMEA 0183 sentences a head unit sends (GGA and RMC, any talker id) into a Location.
 * Several sentences separated by line breaks are merged: RMC gives date, speed and bearing, GGA
 * altitude, satellites and an accuracy estimate.
 */
public final class MySpinLocationFactory {
    public static final String PROVIDER = "myspin_nmea";
    /** Metres of horizontal error per unit of HDOP used for the accuracy estimate. */
    static final float METRES_PER_HDOP = 5.0f;
    private static final float KNOTS_TO_METRES_PER_SECOND = 0.514444f;

    private MySpinLocationFactory() {
    }

    /**
     * @return the location, or null when no sentence holds a valid fix (bad checksum, void RMC,
     *         GGA without fix, or a sentence type other than GGA and RMC)
     */
    public static Location parseNmea(String nmea) {
        if (nmea == null) {
            return null;
        }
        Location location = null;
        for (String line : nmea.split("[\\r\\n]+")) {
            String sentence = line.trim();
            if (sentence.isEmpty()) {
                continue;
            }
            String[] fields = splitChecked(sentence);
            if (fields == null || fields[0].length() < 5) {
                continue;
            }
            String type = fields[0].substring(fields[0].length() - 3);
            if ("RMC".equals(type)) {
                location = parseRmc(fields, location);
            } else if ("GGA".equals(type)) {
                location = parseGga(fields, location);
            }
        }
        return location;
    }

    /**
     * Checks the leading '$' and, when present, the XOR checksum after '*'; returns the
     * comma-separated fields without the '$', or null when the sentence is not valid.
     */
    static String[] splitChecked(String sentence) {
        if (sentence.charAt(0) != '$') {
            return null;
        }
        String body;
        int star = sentence.indexOf('*');
        if (star >= 0) {
            body = sentence.substring(1, star);
            String given = sentence.substring(star + 1).trim();
            if (given.length() < 2) {
                return null;
            }
            int checksum = 0;
            for (int i = 0; i < body.length(); i++) {
                checksum ^= body.charAt(i);
            }
            try {
                if (Integer.parseInt(given.substring(0, 2), 16) != checksum) {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            body = sentence.substring(1);
        }
        return body.split(",", -1);
    }

    // $xxRMC,hhmmss.ss,A,llll.ll,a,yyyyy.yy,a,x.x,x.x,ddmmyy,x.x,a
    private static Location parseRmc(String[] f, Location merged) {
        if (f.length < 10 || !"A".equals(f[2])) {
            return merged;
        }
        double lat = parseCoordinate(f[3], f[4]);
        double lon = parseCoordinate(f[5], f[6]);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return merged;
        }
        Location location = positioned(merged, lat, lon);
        long time = parseUtcTime(f[1], f[9]);
        if (time > 0) {
            location.setTime(time);
        }
        float knots = parseFloat(f[7]);
        if (!Float.isNaN(knots)) {
            location.setSpeed(knots * KNOTS_TO_METRES_PER_SECOND);
        }
        float course = parseFloat(f[8]);
        if (!Float.isNaN(course)) {
            location.setBearing(course);
        }
        return location;
    }

    // $xxGGA,hhmmss.ss,llll.ll,a,yyyyy.yy,a,q,nn,h.h,alt,M,sep,M,age,station
    private static Location parseGga(String[] f, Location merged) {
        if (f.length < 10 || f[6].isEmpty() || "0".equals(f[6])) {
            return merged;
        }
        double lat = parseCoordinate(f[2], f[3]);
        double lon = parseCoordinate(f[4], f[5]);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return merged;
        }
        Location location = positioned(merged, lat, lon);
        if (location.getTime() == 0) {
            long time = parseUtcTime(f[1], null);
            if (time > 0) {
                location.setTime(time);
            }
        }
        float hdop = parseFloat(f[8]);
        if (!Float.isNaN(hdop)) {
            location.setAccuracy(hdop * METRES_PER_HDOP);
        }
        float altitude = parseFloat(f[9]);
        if (!Float.isNaN(altitude)) {
            location.setAltitude(altitude);
        }
        if (!f[7].isEmpty()) {
            try {
                Bundle extras = location.getExtras() != null ? location.getExtras() : new Bundle();
                extras.putInt("satellites", Integer.parseInt(f[7]));
                location.setExtras(extras);
            } catch (NumberFormatException ignore) {
            }
        }
        return location;
    }

    private static Location positioned(Location merged, double lat, double lon) {
        Location location = merged != null ? merged : new Location(PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        if (merged == null) {
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }
        return location;
    }

    /**
     * (d)ddmm.mmmm plus hemisphere to signed decimal degrees; NaN when malformed or out of range.
     */
    static double parseCoordinate(String value, String hemisphere) {
        if (value == null || value.isEmpty() || hemisphere == null || hemisphere.isEmpty()) {
            return Double.NaN;
        }
        int dot = value.indexOf('.');
        int degreeDigits = (dot < 0 ? value.length() : dot) - 2;
        if (degreeDigits < 1) {
            return Double.NaN;
        }
        try {
            double degrees = Integer.parseInt(value.substring(0, degreeDigits));
            double minutes = Double.parseDouble(value.substring(degreeDigits));
            if (minutes >= 60) {
                return Double.NaN;
            }
            double result = degrees + minutes / 60.0;
            char h = Character.toUpperCase(hemisphere.charAt(0));
            if (h == 'S' || h == 'W') {
                result = -result;
            } else if (h != 'N' && h != 'E') {
                return Double.NaN;
            }
            double limit = (h == 'N' || h == 'S') ? 90 : 180;
            return Math.abs(result) > limit ? Double.NaN : result;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * hhmmss(.sss) and ddmmyy in UTC to epoch milliseconds; without a date, the current UTC day is used.
     * Returns 0 when the time is missing or malformed.
     */
    static long parseUtcTime(String time, String date) {
        if (time == null || time.length() < 6) {
            return 0;
        }
        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            if (date != null && date.length() == 6) {
                int year = Integer.parseInt(date.substring(4, 6));
                c.set(Calendar.YEAR, year < 80 ? 2000 + year : 1900 + year);
                c.set(Calendar.MONTH, Integer.parseInt(date.substring(2, 4)) - 1);
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(0, 2)));
            }
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
            c.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
            int millis = 0;
            if (time.length() > 7 && time.charAt(6) == '.') {
                millis = Math.round(Float.parseFloat("0" + time.substring(6)) * 1000);
            }
            c.set(Calendar.MILLISECOND, Math.min(millis, 999));
            long result = c.getTimeInMillis();
            // a time of day just before midnight received just after it belongs to yesterday
            if (date == null && result > System.currentTimeMillis() + 3600000L) {
                result -= 86400000L;
            }
            return result;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        if (value == null || value.isEmpty()) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
