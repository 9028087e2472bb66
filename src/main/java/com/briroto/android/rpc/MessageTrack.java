/*
 * Converts a ticket's track to and from a compact protocol array in which each location is a
 * positional array of eight values. The order is time, latitude and longitude in millionths of a
 * degree, speed times 100, bearing, altitude, horizontal accuracy and vertical accuracy.
 * decodeTrack rebuilds a GTrack through a GTrackBuilder and turns null entries into Float.NaN.
 * encodeTrack writes only the track's new locations, using null primitives for absent optional
 * values, and encodeTrackLegacy writes those same new locations as comma-separated strings.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTrackBuilder;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.GLocationPrivate;

import java.util.Enumeration;

public class MessageTrack
{
    /**
     * Every entry must hold at least eight elements, since indexes 0 through 7 are read with no
     * length check.
     */
    public static GTrack decodeTrack(GPrimitive track)
    {
        GTrackBuilder builder = BrirotoFactory.createTrackBuilder();
        GArray<GPrimitive> raw_track = track.getArray();
        int count = raw_track.length();
        for (int ii = 0; ii < count; ++ii)
        {
            GArray<GPrimitive> raw_location = raw_track.at(ii).getArray();
            long time = raw_location.at(0).getLong();
            // Undoes the E6 scaling from encodeTrack; for example, 37500000 becomes 37.5.
            double lat = raw_location.at(1).getDouble() / 1000000.0;
            double lon = raw_location.at(2).getDouble() / 1000000.0;
            // Speed arrives multiplied by 100, so 125 decodes to 1.25; a null entry marks it
            // absent as NaN.
            float speed = raw_location.at(3).isNull() ? Float.NaN : (float)(raw_location.at(3).getDouble() / 100.0);
            float bearing = raw_location.at(4).isNull() ? Float.NaN : (float)raw_location.at(4).getDouble();
            float altitude = raw_location.at(5).isNull() ? Float.NaN : (float)raw_location.at(5).getDouble();
            float h_accuracy = raw_location.at(6).isNull() ? Float.NaN : (float)raw_location.at(6).getDouble();
            float v_accuracy = raw_location.at(7).isNull() ? Float.NaN : (float)raw_location.at(7).getDouble();

            // Create new GLocation
            GLocation location = CoreFactory.createLocation(time, lat, lon, h_accuracy, altitude, bearing, speed, v_accuracy);
            // The builder takes a GLocationPrivate, so CoreFactory.createLocation must return that
            // type or the cast fails. Note that createLocation takes accuracy, altitude, bearing
            // and speed in a different order from the array.
            builder.addLocation((GLocationPrivate)location);
        }

        return builder.getTrack();
    }

    /**
     * Appends one array per new location directly to ticket_primitive, and returns without writing
     * when there are no new locations. The five optional values keep their slots through null
     * primitives, so decodeTrack can read them by position.
     */
    public static void encodeTrack(GTicket ticket, GPrimitive ticket_primitive)
    {
        // Encode track for protocol format.
        GTrack track = ticket.getTrack();
        if (track.getNewLocations() == null || track.getNewLocations().length() == 0) return;

        // build actual location items
        Enumeration<GLocation> locations = track.getNewLocations().elements();

        while(locations.hasMoreElements())
        {
            // 1: array primitive, 64: null primitive
            GPrimitive location_array = CoreFactory.createPrimitive(1);
            GLocation location_object = locations.nextElement();
            location_array.put(location_object.getTime());
            location_array.put(location_object.getLatitudeE6());
            location_array.put(location_object.getLongitudeE6());
            // speed
            if (location_object.hasSpeed())
            {
                // Scaling by 100 keeps two decimal places of speed; for example, 1.25 becomes 125.
                location_array.put(location_object.getSpeed() * 100.0f);
            }
            else
            {
                location_array.put(CoreFactory.createPrimitive(64));
            }
            // bearing
            if (location_object.hasBearing())
            {
                location_array.put(location_object.getBearing());
            }
            else
            {
                location_array.put(CoreFactory.createPrimitive(64));
            }
            // altitude
            if (location_object.hasAltitude())
            {
                location_array.put(location_object.getAltitude());
            }
            else
            {
                location_array.put(CoreFactory.createPrimitive(64));
            }
            // hAccuracy
            if (location_object.hasHAccuracy())
            {
                location_array.put(location_object.getHAccuracy());
            }
            else
            {
                location_array.put(CoreFactory.createPrimitive(64));
            }
            // vAccuracy
            if (location_object.hasVAccuracy())
            {
                location_array.put(location_object.getVAccuracy());
            }
            else
            {
                location_array.put(CoreFactory.createPrimitive(64));
            }

            ticket_primitive.put(location_array);
        }
    }

    /**
     * Each new location becomes one string of latitude, longitude, bearing and time, with the
     * coordinates in plain degrees, appended to ticket_primitive. The builder is cleared after
     * each put so the strings do not run together.
     */
    public static void encodeTrackLegacy(GTicket ticket, GPrimitive ticket_primitive)
    {
        // Encode old format track
        GTrack track = ticket.getTrack();
        if (track.getNewLocations() == null || track.getNewLocations().length() == 0) return;

        // build actual location items
        StringBuilder track_string = new StringBuilder(30);
        Enumeration<GLocation> locations = track.getNewLocations().elements();
        while(locations.hasMoreElements())
        {
            GLocation location_object = locations.nextElement();
            track_string.append(location_object.getLatitude()).append(',').append(location_object.getLongitude()).append(',').append(location_object.getBearing()).append(',').append(location_object.getTime());
            ticket_primitive.put(track_string.toString());
            track_string.setLength(0);
        }
    }
}
