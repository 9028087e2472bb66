package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLocation;

/**
 * Packs route points into one string and back: each point is the delta of latitude and
 * longitude in 1e-5 degrees, zig-zag signed and written in 5-bit groups offset by 63.
 */
class TrackDecoder
{
    /**
     * Decodes a points string into a track; null for a null or malformed string.
     */
    public static GTrackPrivate decode(String points)
    {
        if (null == points)
        {
            return null;
        }
        TrackImpl track = new TrackImpl();
        int index = 0;
        int length = points.length();
        long lat = 0;
        long lng = 0;
        while (index < length)
        {
            long[] value = new long[2];
            // Each point is two values, latitude then longitude. A string that ends inside a value
            // rejects the whole track.
            for (int k = 0; k < 2; ++k)
            {
                long result = 0;
                int shift = 0;
                int b;
                do
                {
                    if (index >= length)
                    {
                        return null;
                    }
                    // Only characters from '?' (63) to '~' (126) are valid.
                    b = points.charAt(index++) - 63;
                    if ((b < 0) || (b > 63))
                    {
                        return null;
                    }
                    // Low 5 bits carry data, least significant group first. 0x20 set means another
                    // group follows.
                    result |= (long)(b & 0x1f) << shift;
                    shift += 5;
                }
                while (b >= 0x20);
                // Zig-zag: odd values are negative. For example, 3 gives ~1 = -2, and 4 gives 2.
                value[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            // Values are deltas that accumulate from 0,0. For example, deltas 3800000 then -100
            // give 38.0 and 37.999 degrees.
            lat += value[0];
            lng += value[1];
            // Only latitude and longitude survive the round trip; the float fields come back as
            // NaN.
            track.addCore(new Location(0, lat / 1e5, lng / 1e5, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
        }
        return track;
    }

    /**
     * Encodes the locations of a track in the format read by decode.
     */
    public static String encode(GTrack track)
    {
        StringBuilder sb = new StringBuilder();
        if (null == track)
        {
            // A null track encodes as the empty string, which decode turns into an empty track
            // rather than null.
            return sb.toString();
        }
        long lastLat = 0;
        long lastLng = 0;
        for (GLocation location : track.getLocations())
        {
            // Rounding happens before the deltas are taken, so rounding errors do not add up along
            // the track.
            long lat = Math.round(location.getLatitude() * 1e5);
            long lng = Math.round(location.getLongitude() * 1e5);
            encodeValue(sb, lat - lastLat);
            encodeValue(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long value)
    {
        // For example, -1 gives ~(-2) = 1, and 1 gives 2, matching the decoder's zig-zag.
        long v = (value < 0) ? ~(value << 1) : (value << 1);
        while (v >= 0x20)
        {
            // Emitted low group first. Every group but the last is flagged with 0x20.
            sb.append((char)((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char)(v + 63));
    }
}
