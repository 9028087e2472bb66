package com.briroto.android.intent;

import org.json.JSONObject;

/**
 * A named point whose toString and raw-string constructor use the same JSON shape, so it survives
 * an intent round trip.
 */
public class Place
{
    public Place(final String name, final double latitude, final double longitude)
    {
        _name = name;
        _latitude = latitude;
        _longitude = longitude;
    }

    /**
     * The latitude in degrees
     *
     * @return latitude
     */
    public double getLatitude()
    {
        return _latitude;
    }

    /**
     * The longitude in degrees
     *
     * @return longitude
     */
    public double getLongitude()
    {
        return _longitude;
    }

    /**
     * The optional name, which may be null
     *
     * @return name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Returns true if this is a valid position otherwise false.
     *
     * <p>To be valid the latitude needs to be between -90 and 90, the longitude between -180 and 180,
     * neither may be NaN, and they cannot be both 0 at the same time.</p>
     *
     * @return a boolean indicating if this is a valid position or not.
     */
    public boolean isValid()
    {
        if (Double.isNaN(_latitude) ||
            Double.isNaN(_longitude))
        {
            return false;
        }

        // Exactly 0,0 is treated as an unset position.
        if (_latitude == 0.0 && _longitude == 0.0)
        {
            return false;
        }

        if (_latitude < -90.0 || _latitude > 90.0)
        {
            return false;
        }

        if (_longitude < -180.0 || _longitude > 180.0)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        final JSONObject json = new JSONObject();
        // An invalid place serializes as an empty JSON object "{}".
        if (isValid())
        {
            try
            {
                if (!Helpers.isEmpty(_name))
                {
                    json.put("name", _name);
                }
                json.put("latitude", _latitude);
                json.put("longitude", _longitude);
            }
            catch (Throwable t)
            {
                // Ignore
            }
        }
        return json.toString();
    }

    /**
     * Missing fields become NaN, and bad JSON leaves the coordinates at 0,0; either way isValid()
     * returns false.
     */
    protected Place(final String raw)
    {
        try
        {
            final JSONObject json = new JSONObject(raw);
            _name = json.optString("name", null);
            _latitude = json.optDouble("latitude", Double.NaN);
            _longitude = json.optDouble("longitude", Double.NaN);
        }
        catch (Throwable t)
        {
            // Ignore
        }
    }

    private String _name;
    private double _latitude;
    private double _longitude;
}
