package com.briroto.android.intent;

import org.json.JSONObject;

/**
 * One recipient of a new Briroto: its type (sms, email, link ...), an optional name and its
 * address. Like Place, toString and the raw-string constructor use the same JSON shape, so it
 * survives an intent round trip.
 */
public class Recipient
{
    /**
     * Nothing is checked here; use isValid() before sending.
     */
    public Recipient(final String type, final String name, final String address)
    {
        _type = type;
        _name = name;
        _address = address;
    }

    public String getType()
    {
        return _type;
    }

    public String getName()
    {
        return _name;
    }

    public String getAddress()
    {
        return _address;
    }

    /**
     * A recipient needs a type and an address.
     */
    public boolean isValid()
    {
        return !Helpers.isEmpty(_type) && !Helpers.isEmpty(_address);
    }

    @Override
    public String toString()
    {
        final JSONObject json = new JSONObject();
        // An invalid recipient serializes as an empty JSON object "{}".
        if (isValid())
        {
            try
            {
                json.put("type", _type);
                // The name is optional. It is left out when empty, so it reads back as null.
                if (!Helpers.isEmpty(_name))
                {
                    json.put("name", _name);
                }
                json.put("address", _address);
            }
            catch (Throwable t)
            {
                // Ignore
            }
        }
        return json.toString();
    }

    /**
     * Missing fields stay null and bad JSON leaves all of them null; either way isValid() returns
     * false.
     */
    protected Recipient(final String raw)
    {
        try
        {
            final JSONObject json = new JSONObject(raw);
            // With a null fallback, optString leaves missing keys null. The "{}" written for an
            // invalid recipient reads back with all three fields null.
            _type = json.optString("type", null);
            _name = json.optString("name", null);
            _address = json.optString("address", null);
        }
        catch (Throwable t)
        {
            // Ignore
        }
    }

    private String _type;
    private String _name;
    private String _address;
}
