/*
 * Models a place with coordinates, a name, two address lines and an optional image, stored as a
 * flat object under the keys lat, lng, name, addr1, addr2 and img. decode rebuilds the image as a
 * CachedImage from the stored URL. isEqual looks only at the coordinates and the name.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * A named point, optionally with two address lines and an image.
 */
class PlaceImpl implements GPlacePrivate
{
    /**
     * Leaves the coordinates at 0,0 and every other field null.
     */
    public PlaceImpl()
    {
    }

    public PlaceImpl(double latitude, double longitude, String name)
    {
        _latitude = latitude;
        _longitude = longitude;
        _name = name;
    }

    @Override public double getLatitude() { return _latitude; }
    @Override public double getLongitude() { return _longitude; }
    @Override public String getName() { return _name; }
    @Override public void setName(String name) { _name = name; }
    @Override public String getAddressLine1() { return _line1; }
    @Override public String getAddressLine2() { return _line2; }
    @Override public GImagePrivate getImage() { return _image; }
    @Override public void setImage(GImagePrivate image) { _image = image; }

    @Override
    public boolean hasLocation()
    {
        // Location.isValid decides whether the coordinates count, including whether the default
        // 0,0 does.
        return Location.isValid(_latitude, _longitude);
    }

    @Override
    public void setLocation(double latitude, double longitude)
    {
        _latitude = latitude;
        _longitude = longitude;
    }

    @Override
    public void setAddressLines(String line1, String line2)
    {
        _line1 = line1;
        _line2 = line2;
    }

    /**
     * Equal when the other is a place at the same coordinates with the same name.
     */
    @Override
    public boolean isEqual(GCommon other)
    {
        if (!(other instanceof PlaceImpl))
        {
            return false;
        }
        PlaceImpl place = (PlaceImpl)other;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which == does not.
        return (Double.compare(_latitude, place._latitude) == 0) && (Double.compare(_longitude, place._longitude) == 0)
            && Helpers.safeEquals(_name, place._name);
    }

    @Override
    public void encode(GPrimitive target, int options)
    {
        // Coordinates are always written; the name, address lines and image URL are written only
        // when present.
        target.put(Helpers.staticString("lat"), _latitude);
        target.put(Helpers.staticString("lng"), _longitude);
        if (null != _name)
        {
            target.put(Helpers.staticString("name"), _name);
        }
        if (null != _line1)
        {
            target.put(Helpers.staticString("addr1"), _line1);
        }
        if (null != _line2)
        {
            target.put(Helpers.staticString("addr2"), _line2);
        }
        // An image without a URL is not stored, so after a decode it becomes null.
        if ((null != _image) && (null != _image.getUrl()))
        {
            target.put(Helpers.staticString("img"), _image.getUrl());
        }
    }

    @Override
    public void decode(GPrimitive source)
    {
        _latitude = source.getDouble(Helpers.staticString("lat"));
        _longitude = source.getDouble(Helpers.staticString("lng"));
        _name = source.getString(Helpers.staticString("name"));
        _line1 = source.getString(Helpers.staticString("addr1"));
        _line2 = source.getString(Helpers.staticString("addr2"));
        String url = source.getString(Helpers.staticString("img"));
        // Only the URL survives encoding, so the image is rebuilt from it with a null second
        // argument.
        _image = (null == url) ? null : new CachedImage(url, null);
    }

    private double _latitude;
    private double _longitude;
    private String _name;
    private String _line1;
    private String _line2;
    private GImagePrivate _image;
}
