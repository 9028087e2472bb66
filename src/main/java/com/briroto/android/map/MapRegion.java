/*
 * Represents a latitude/longitude rectangle as a south-west corner and a north-east corner, each
 * held as a point object. capToMinimumSpan and setCorners replace the corner objects rather than
 * altering them, so the getters return whichever points are current. The containment and overlap
 * tests compare raw degree values one axis at a time.
 */
package com.briroto.android.map;

import com.briroto.android.core.GLatLng;

public class MapRegion implements GMapRegion
{
    public MapRegion(double latSouth, double lonWest, double latNorth, double lonEast)
    {
        _bottomLeft = new MapLatLng(latSouth, lonWest);
        _topRight = new MapLatLng(latNorth, lonEast);
    }

    /**
     * Widens each axis on its own to at least span degrees, centred on that axis's current
     * midpoint, and leaves any axis that is already wide enough unchanged. For example, south 10,
     * north 10.2 and span 1 give a midpoint of 10.1 and new bounds of 9.6 to 10.6.
     */
    @Override
    public void capToMinimumSpan(double span)
    {
        double halfSpan = span / 2.0;
        double latSouth = _bottomLeft.getLatitude();
        double lonWest = _bottomLeft.getLongitude();
        double latNorth = _topRight.getLatitude();
        double lonEast = _topRight.getLongitude();

        // Expand latitude if we should.
        double latSpan = latNorth - latSouth;
        // Takes the absolute width, so corners given in reversed order are still measured by their
        // distance apart.
        if (latSpan < 0)
        {
            latSpan *= -1.0;
        }
        // A span exactly equal to the minimum keeps the original bounds.
        if (latSpan < span)
        {
            double midLat = latSouth + (latSpan / 2.0);
            latSouth = midLat - halfSpan;
            latNorth = midLat + halfSpan;
        }

        // Expand longitude if we should.
        double lonSpan = lonEast - lonWest;
        if (lonSpan < 0)
        {
            lonSpan *= -1.0;
        }
        if (lonSpan < span)
        {
            double midLon = lonWest + (lonSpan / 2.0);
            lonWest = midLon - halfSpan;
            lonEast = midLon + halfSpan;
        }

        // Update region.
        _bottomLeft = new MapLatLng(latSouth, lonWest);
        _topRight = new MapLatLng(latNorth, lonEast);
    }

    @Override
    public boolean containsLatLng(GLatLng coord)
    {
        // All four edges are inclusive, so a point lying exactly on a border counts as inside.
        return (coord.getLatitude() >= _bottomLeft.getLatitude()) &&
            (coord.getLatitude() <= _topRight.getLatitude()) &&
            (coord.getLongitude() >= _bottomLeft.getLongitude()) &&
            (coord.getLongitude() <= _topRight.getLongitude());
    }

    @Override
    public GLatLng getBottomLeft()
    {
        return _bottomLeft;
    }

    @Override
    public GLatLng getTopRight()
    {
        return _topRight;
    }

    @Override
    public boolean intersectsRegion(GMapRegion region)
    {
        double lon1 = _bottomLeft.getLongitude();
        double lon2 = _topRight.getLongitude();
        double lat1 = _bottomLeft.getLatitude();
        double lat2 = _topRight.getLatitude();

        double lon3 = region.getBottomLeft().getLongitude();
        double lon4 = region.getTopRight().getLongitude();
        double lat3 = region.getBottomLeft().getLatitude();
        double lat4 = region.getTopRight().getLatitude();

        // The comparisons are strict, so regions that only share an edge or corner do not
        // intersect. For example, west 0 to east 10 against west 10 to east 20 fails on 10 > 10.
        return (lon1 < lon4) && (lon2 > lon3) && (lat1 < lat4) && (lat2 > lat3);
    }

    /**
     * Uses the given points directly as the new corners instead of building new point objects.
     */
    public void setCorners(GLatLng bottomLeft, GLatLng topRight)
    {
        _bottomLeft = bottomLeft;
        _topRight = topRight;
    }

    private GLatLng _bottomLeft;
    private GLatLng _topRight;
}
