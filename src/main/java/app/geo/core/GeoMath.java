package app.geo.core;

import android.graphics.RectF;
import android.location.Location;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;

import java.util.Date;

/**
 * GIS Conversions and math
 *
 */
public class GeoMath {
	
	/**
	 * Maps a normalized Web Mercator Y in [0,1] to latitude; 0 is the north edge. Inputs outside
	 * that range clamp to the projection's pole limit, e.g. y=0.5 gives 0 and y=1.5 gives
	 * -85.05112878.
	 */
	public static double tileYToLat(double y) {
        if (y > 1) return -85.05112878;
        if (y < 0) return 85.05112878;
        return 180.0
                * Math.atan(Math.sinh(2 * Math.PI * (0.5 - y)))
                / Math.PI;
    }

    /**
     * Inverse of tileYToLat: latitude 0 gives 0.5, and latitudes at or beyond the limit give 0
     * (north) or 1 (south) because mercatorLat returns plus or minus pi there.
     */
    public static double latToTileY(double latitude) {
        return (Math.PI - mercatorLat(latitude)) / (2 * Math.PI);
    }

    /**
     * Returns the Mercator ordinate in radians, where plus or minus 85.05112878 maps to plus or
     * minus pi, which makes the projected map square. Values past the limit clamp, which also
     * keeps the log away from f = 1 or f = -1.
     */
    public static double mercatorLat(double latitude) {
        if (latitude >= 85.05112878) {
            return Math.PI;
        } else if (latitude <= -85.05112878) {
            return -Math.PI;
        } else {
            double f = Math.sin(Math.PI * latitude / 180);
            return 0.5 * Math.log((1 + f) / (1 - f));
        }
    }

    /**
     * Haversine distance on a sphere of radius 6371 km. Returns -1 instead of throwing when any
     * coordinate is out of range, so callers must check for a negative result.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        if (Math.abs(lat1) > 90 || Math.abs(lon1) > 180
                || Math.abs(lat2) > 90 || Math.abs(lon2) > 180)
            return -1;

        return 6.371E6 * centralAngle(lat1, lon1, lat2, lon2);
    }

    /**
     * the angle subtended at the Earth's centre by the points with given latitudes and longitudes
     */
    public static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);
        // These are the haversine terms: sine of half the latitude and longitude differences.
        double nS2 = Math.sin((lat1 - lat2)/2);
        double nW2 = Math.sin((lon1 - lon2)/2);
        double q = Math.sqrt(nS2*nS2 + Math.cos(lat1)*Math.cos(lat2) * nW2*nW2);
        // Rounding can push q slightly above 1, and asin would then return NaN, so q is capped at
        // 1.
        return 2 * Math.asin(Math.min(1, q));
    }
    
    
    /**
     * Linear mapping from normalized X to longitude: 0 gives -180, 0.5 gives 0, 1 gives 180.
     * Inputs outside [0,1] clamp to the edges.
     */
    public static double tileXToLon(double x) {
        if (x > 1) return 180.0;
        if (x < 0) return -180.0;
        return x * 360.0 - 180.0;
    }

    public static double lonToTileX(double lon) {
        if (lon > 180) return 1;
        if (lon < -180) return 0;
        return (lon + 180.0) / 360;
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
    
    /**
     * Location reports one accuracy value, so it fills all three accuracy slots. The timestamp is
     * the time of conversion, not the fix time.
     */
    public static GeoPosition toGeoPosition(Location location) {
    	GeoCoordinate geoCoordinate = new GeoCoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude());
    	GeoPosition geoPosition = new GeoPosition(
    			geoCoordinate,location.getSpeed(),location.getBearing(),
     			location.getAccuracy(),location.getAccuracy(),location.getAccuracy(),
    			new Date(),location.getProvider()
    			);
    	return geoPosition;
    }

    public static GeoCoordinate toGeoCoordinate(double tileX, double tileY) {
    	return new GeoCoordinate(tileYToLat(tileY), tileXToLon(tileX));
    }
    
    public static double toTileX(GeoCoordinate coordinate) {
    	return lonToTileX(coordinate.getLongitude());
    }
    
    public static double toTileY(GeoCoordinate coordinate) {
    	return latToTileY(coordinate.getLatitude());
    }
    
    /**
     * Returns false when either box is null. The contains checks catch full nesting in case
     * intersects alone does not report it.
     */
    public static boolean boxesOverlap(GeoBoundingBox boxA, GeoBoundingBox boxB) {
        if (boxA == null || boxB == null) {
            return false;
        }
        return (boxA.intersects(boxB) || boxA.contains(boxB) || boxB.contains(boxA));
    }
    
    /**
     * Converts to normalized tile space, where top is smaller than bottom because Y grows
     * southward.
     */
    public static RectF toRectF(GeoBoundingBox box) {
        float floatBoxLeft = (float) toTileX(box.getTopLeft());
        float floatBoxTop = (float) toTileY(box.getTopLeft());
        float floatBoxRight = (float) toTileX(box.getBottomRight());
        float floatBoxBottom = (float) toTileY(box.getBottomRight());
        return new RectF(floatBoxLeft, floatBoxTop, floatBoxRight, floatBoxBottom);
    }

    /**
     * Get the GeoBoundingBox covered by the map tile (x, y) at zoom level z.
     *
     * @param x the tile number on the x axis
     * @param y the tile number on the y axis
     * @param z the zoom level
     * @param recycled an existing bounding box, or null
     * @return a new geographic bounding box corresponding to the given tile
     */
    public static GeoBoundingBox tileBounds(int x, int y, int z, GeoBoundingBox recycled) {
        // Tile (x,y) at zoom z covers the fraction [x/2^z, (x+1)/2^z] on each axis. For example,
        // z=2 and x=1 give 0.25 to 0.5, which is longitude -90 to 0. The recycled box is never
        // reused, and both branches build a new box.
        int numtiles = (int) Math.pow(2, z);
        float yfrac = y / (float) numtiles;
        float xfrac = x / (float) numtiles;
        double oneTile = (double) 1 / (double) numtiles;
        if (recycled == null) {
            GeoCoordinate topLeft = toGeoCoordinate(xfrac, yfrac);
            GeoCoordinate botRight = toGeoCoordinate(xfrac + oneTile, yfrac + oneTile);
            return new GeoBoundingBox(topLeft, botRight);
        }
        else {
            return new GeoBoundingBox(new GeoCoordinate(tileYToLat(yfrac), tileXToLon(xfrac)),
                    new GeoCoordinate(tileYToLat(yfrac + oneTile), tileXToLon(xfrac + oneTile)));
        }
    }

    /**
     * Limit a latitude to +-85.05112878
     *
     * @param lat a latitude
     * @return the latitude bought to be within +-85.05112878
     */
    static double clampLat(double lat) {
        return lat < -85.05112878 ? -85.05112878 : lat > 85.05112878 ? 85.05112878 : lat;
    }

    /**
     * Limit a longitude to +-180
     *
     * @param lon a longitude
     * @return the longitude bought to be within +-180
     */
    static double wrapLongitude(double lon) {
        // Shifts an out-of-range longitude by one turn. For example, 190 becomes -170 and -190
        // becomes 170. Input beyond plus or minus 540 stays outside the range after one shift.
        return lon < -180 ? 360 - Math.abs(lon) : lon > 180 ? lon + -360 : lon;
    }
    /**
     * Pixels across the whole world at a zoom level for a tile size: tileSize * 2^zoom, e.g. 256 at
     * zoom 10 gives 262144.
     */
    public static int scaleAtZoom(double zoom, int tileSize) {
        return (int) Math.round(tileSize * Math.pow(2, zoom));
    }

    static int clampTileIndex(double zoom, int max) {
        // Scales max by 2^zoom, then clamps the result to the bounds that ProximityProvider gives
        // for max.
        int result = (int) (Math.pow(2, zoom) * max);
        int min =  ProximityProvider.getMinimum(max);
        int diff =  ProximityProvider.getMaximum(max);
        if (result < min)
            result = (int) min;
        else if (result > diff)
            result = (int) diff;
        return result;
    }
}
