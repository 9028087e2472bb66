/*
 * Holds a trigger that fires on entering a circular region tied to an invite code, carrying an
 * action to run and two flags. It is either built directly from a center, radius and action, or
 * made empty and filled by decode() from JSON. encode() writes an "event" object with type
 * "invite", the code, both flags and a "geo_circle" rule, plus an "action" object. Type,
 * transition, name, ticket, time constraint and auto-send are fixed answers and are neither read
 * from nor written to JSON.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAction;
import com.briroto.android.api.GRemoteGeoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

class InviteGeoTrigger implements GRemoteGeoTrigger
{
    //
    // Constructors
    //

    /**
     * Regular constructor.
     */
    public InviteGeoTrigger(String inviteCode, GLatLng center, double radius, boolean initial, boolean recurring, GAction action)
    {
        // Each directly built trigger gets a fresh generated id; a decoded trigger takes its id
        // from the "id" field instead.
        _triggerId = Platform.generateDeviceId();
        _inviteCode = inviteCode;
        // Only the center's coordinates are passed on, so later changes to the given center do not
        // reach the region.
        _region = CoreFactory.createRegion(center.getLatitude(), center.getLongitude(), radius, null);
        _initial = initial;
        _recurring = recurring;
        _action = action;
    }

    /**
     * Constructor for decoding.
     */
    public InviteGeoTrigger()
    {
    }

    //
    // GRemoteGeoTrigger methods
    //

    @Override
    public String getId()
    {
        return _triggerId;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public int getType()
    {
        // Type and transition are constants here, so a decoded trigger reports the same values as
        // a constructed one.
        return 6;
    }

    @Override
    public int getTransition()
    {
        return 1;
    }

    @Override
    public GRegion getRegion()
    {
        return _region;
    }

    @Override
    public GTicket getTicket()
    {
        return null;
    }

    @Override
    public boolean autoSend()
    {
        return false;
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return null;
    }

    @Override
    public String getInviteCode()
    {
        return _inviteCode;
    }

    //
    // Serialization
    //

    @Override
    public void decode(GPrimitive json)
    {
        // The id is read unconditionally, though encode() never writes an "id" field; the "type"
        // fields that encode() writes are not checked.
        _triggerId = json.getString(Helpers.staticString("id"));
        GPrimitive event = json.get(Helpers.staticString("event"));
        // Without "event", the invite code, both flags and the region keep their earlier values
        // (null and false on the decoding constructor).
        if(null != event)
        {
            _inviteCode = event.getString(Helpers.staticString("invite_code"));
            _initial = event.getBool(Helpers.staticString("initial"));
            _recurring = event.getBool(Helpers.staticString("recurring"));

            GPrimitive rule = event.get(Helpers.staticString("rule"));
            if(null != rule)
            {
                // A rule without "center" leaves the earlier region as it was.
                GPrimitive center = rule.get(Helpers.staticString("center"));
                if(null != center)
                {
                    double lat = center.getDouble(Helpers.staticString("lat"));
                    double lng = center.getDouble(Helpers.staticString("lng"));
                    // The radius is read as a whole number here, while the regular constructor
                    // accepts a double.
                    long radius = rule.getLong(Helpers.staticString("radius"));
                    _region = CoreFactory.createRegion(lat, lng, radius, null);
                }
            }
        }

        GPrimitive action = json.get(Helpers.staticString("action"));
        if(null != action)
        {
            // A fresh ActionImpl replaces any earlier action; with no "action" field the old one
            // stays.
            _action = new ActionImpl();
            _action.decode(action);
        }
    }

    @Override
    public void encode(GPrimitive json, int format)
    {
        GPrimitive event = CoreFactory.createPrimitive(2);
        event.put(Helpers.staticString("type"), Helpers.staticString("invite"));
        event.put(Helpers.staticString("invite_code"), _inviteCode);
        event.put(Helpers.staticString("initial"), _initial);
        event.put(Helpers.staticString("recurring"), _recurring);

            // The rule is always written with its type; center and radius are added only when a
            // region exists, so a trigger decoded without one encodes a bare rule.
            GPrimitive circle = CoreFactory.createPrimitive(2);
            circle.put(Helpers.staticString("type"), Helpers.staticString("geo_circle"));
            if(null != _region)
            {
                GPrimitive center = CoreFactory.createPrimitive(2);
                center.put(Helpers.staticString("lat"), _region.getLatitude());
                center.put(Helpers.staticString("lng"), _region.getLongitude());

                circle.put(Helpers.staticString("center"), center);
                circle.put(Helpers.staticString("radius"), _region.getRadius());
            }

        event.put(Helpers.staticString("rule"), circle);
        json.put(Helpers.staticString("event"), event);

        // An "action" object is always written, left empty when there is no action; the action is
        // encoded with format 0 whatever format was asked for.
        GPrimitive action = CoreFactory.createPrimitive(2);
        if(null != _action)
        {
            _action.encode(action, 0);
        }
        json.put(Helpers.staticString("action"), action);
    }

    //
    // Internal
    //

    private String _triggerId;
    private String _inviteCode;
    /**
     * Stays null on a decoded trigger until a rule with a "center" is read.
     */
    private GRegion _region;
    private boolean _initial;
    private boolean _recurring;
    private GAction _action;
}
