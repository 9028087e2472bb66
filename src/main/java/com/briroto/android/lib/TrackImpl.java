package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

//-------------------------------------------------------------------------------------------------
class TrackImpl implements GTrackPrivate
{
    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public TrackImpl()
    {
        // lastTime 0 accepts any location with a non-negative time as the first point.
        this.locations = new GLinkedList<GLocation>();
        this.lastTime = 0;
        this.source = 0;
        this.distance = 0;
    }

    public TrackImpl(int source)
    {
        this.locations = new GLinkedList<GLocation>();
        this.lastTime = 0;
        this.source = source;
        this.distance = 0;
    }

    //---------------------------------------------------------------------------------------------
    // GTrackPrivate
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean add(GLocation location, long cutoffTime)
    {
        // Validate the location time
        if (cutoffTime <= 0)
        {
            // A cutoff of 0 or less rejects every location; cutoffTime is checked only for this.
            return false;
        }
        long locationTime = location.getTime();
        // Points older than the last accepted one are dropped, so the list stays time-ordered;
        // equal times are kept.
        if (locationTime < this.lastTime)
        {
            return false;
        }

        // Keep track of the last location added
        this.lastTime = locationTime;

        // Add to the end of the list
        this.locations.addLast(location);
        return true;
    }

    @Override
    public void addCore(GLocation location)
    {
        // Skips the time checks and does not update lastTime, so callers must keep the order
        // themselves.
        this.locations.addLast(location);
    }

    /**
     * Adds distances between consecutive points; fewer than two points keep the previous distance.
     */
    @Override
    public void calculateDistance()
    {
        // Check if we have enough locations to make a distance calculation
        float dist = 0;

        int size = this.locations.size();
        if (size < 2)
        {
            return;
        }

        // Calculate total distance between all location points.
        Enumeration<GLocation> elements = this.locations.elements();
        GLocation previous = elements.nextElement();
        while (elements.hasMoreElements())
        {
            GLocation current = elements.nextElement();
            dist += current.distanceTo(previous);
            previous = current;
        }

        // Save as integer
        this.distance = (int)dist;
    }

    /**
     * Appends decoded points without time checks or a lastTime update; a missing "locs" key leaves
     * the track unchanged.
     */
    @Override
    public void decode(GPrimitive primitive)
    {
        // Find node containing "locs"
        GPrimitive obj = primitive.get(Helpers.staticString("locs"));
        if (null != obj)
        {
            int length = obj.size();
            for (int ii = 0; ii < length; ++ii)
            {
                // Get the location json
                GPrimitive locjson = obj.get(ii);
                Location location = new Location();
                location.decode(locjson);

                // Add to the list of locations
                this.locations.addLast(location);

            }
        }
    }

    @Override
    public void encode(GPrimitive primitive, int options)
    {
        // Create empty json array to contain locations
        GPrimitive obj = new Primitive(1);

        // Get the locations from the list and add them to the json array
        Enumeration<GLocation> elements = this.locations.elements();
        while (elements.hasMoreElements())
        {
            GLocationPrivate location = (GLocationPrivate)elements.nextElement();
            GPrimitive entry = new Primitive(2);
            location.encode(entry, options);
            obj.put(entry);
        }

        // Add the json array to the json Object
        primitive.put(Helpers.staticString("locs"), obj);
    }

    @Override
    public int getDistance()
    {
        return this.distance;
    }

    @Override
    public GList<GLocation> getLocations()
    {
        return this.locations;
    }

    @Override
    public GLinkedList<GLocation> getLocationsRaw()
    {
        return this.locations;
    }

    @Override
    public GList<GLocation> getNewLocations()
    {
        // Null until merge() or setNewLocations() has been called.
        return this.newLocations;
    }

    @Override
    public GLinkedList<GLocation> getNewLocationsRaw()
    {
        return this.newLocations;
    }

    @Override
    public int getSource()
    {
        return this.source;
    }

    @Override
    public int length()
    {
        return this.locations.size();
    }

    /**
     * The other track's list is shared, not copied, as newLocations; points that fail add() stay
     * in it but not in this track.
     */
    @Override
    public void merge(GTrack track, long cutoffTime)
    {
        // Cast to access count
        TrackImpl ti = (TrackImpl)track;

        // Save new positions array
        this.newLocations = ti.locations;

        // Add new locations in
        Enumeration<GLocation> elements = this.newLocations.elements();
        while (elements.hasMoreElements())
        {
            this.add(elements.nextElement(), cutoffTime);
        }
    }

    @Override
    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    @Override
    public void setLocations(GLinkedList<GLocation> locations)
    {
        this.locations = locations;
    }

    @Override
    public void setNewLocations(GLinkedList<GLocation> locations)
    {
        this.newLocations = locations;
    }

    @Override
    public void setSource(int source)
    {
        this.source = source;
    }

    /**
     * Removes points from the front while their age is at least the cutoff; returns true if any
     * were removed.
     */
    @Override
    public boolean trim(long nowTime, boolean ignoreUserSettings, long trimTime)
    {
        boolean changed = false;

        // Remove locations with timestamps older than the trim time from the trail
        while (!this.locations.isEmpty())
        {
            // Calculate age of location
            long locationTime = ((GLocation)this.locations.getFirst()).getTime();
            // A point in the future gets age -1, which no cutoff of 0 or more removes, so trimming
            // stops there.
            long age = (nowTime >= locationTime ? (nowTime - locationTime) : -1);

            // Calculate cutoff using trim time; 0 if ignore user settings
            long cutoff = (ignoreUserSettings ? 0 : trimTime);

            // If positive age, compare against trim cutoff
            if (age >= cutoff)
            {
                this.locations.removeFirst();
                changed = true;
            }
            else
            {
                break;
            }
        }

        return changed;
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private int source;
    private int distance;
    private GLinkedList<GLocation> locations;
    private GLinkedList<GLocation> newLocations;
    private long lastTime;
}
