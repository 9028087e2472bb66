package com.briroto.android.map;

import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;

/**
 * Splits a location stream into segments. Each segment after the first repeats the previous
 * segment's last location so drawn segments join.
 */
public class PathSegmentListBuilder implements GPathSegmentListBuilder
{
    public PathSegmentListBuilder()
    {
    }

    @Override
    public GList<GPathSegment> appendLocations(GList<GLocation> locations)
    {
        GLinkedList<GPathSegment> newSegments = new GLinkedList<GPathSegment>();

        // Check arguments.
        if (locations == null)              { return newSegments; }
        if (locations.length() == 0)        { return newSegments; }
        // A single first location cannot make a segment, so it is held until more arrive.
        if (locations.length() == 1 && _lastLocation == null)
        {
            _lastLocation = locations.getFirst();
            return newSegments;
        }

        // Cycle through the locations and construct groups of locations that
        // should be grouped into the same segment.
        GLocation next      = null;
        GLocation current   = _lastLocation;
        GLocation first     = null;
        int segType         = 0;
        if (current != null)
        {
            // Continue the type of the previously saved location.
            segType = segmentTypeForAccuracy(current.getHAccuracy());
        }
        Enumeration<GLocation> locator = locations.elements();
        while (locator.hasMoreElements())
        {
            // Create a new list to hold these locations.
            GVector<GLocation> segment_locations = new GVector<GLocation>();

            // Initialize the segment.
            if (current == null)
            {
                // Get the next location from the provided array so we can setup the
                // current location in the vector below.
                next    = locator.nextElement();
                first   = next;
                current = next;

                // Add the first as the beginning of the segment.
                segment_locations.addElement(first);
            }
            else
            {
                // Add the previous location as the first element in the array.
                segment_locations.addElement(current);
            }

            // Set the new segment type.
            segType = segmentTypeForAccuracy(current.getHAccuracy());

            // Store the time of the fetched location so that the elapsed time for this
            // segment (and group) can be measured over the at least min cycle time.
            long firstTime = current.getTime();

            // Keep adding locations until we get the break that indicates a
            // new group is required.
            boolean addNewSegment = false;
            // The group keeps growing until a break condition is hit; the location that caused the
            // break ends this segment and starts the next one.
            while (locator.hasMoreElements() && !addNewSegment)
            {
                // Keep the next one in the group.
                next = locator.nextElement();
                segment_locations.addElement(next);

                // Check for group break conditions:
                //  - timestamp delta > 7 seconds
                //  - accuracy family changes
                //  - segment lasts longer than 60 seconds
                if ((next.getTime() - current.getTime()) > 7000)
                {
                    // Start a new segment with the solid path.
                    addNewSegment = true;
                    // A gap longer than 7 s gives this segment type 1, regardless of accuracy.
                    segType = 1;
                }
                else if (segmentTypeForAccuracy(next.getHAccuracy()) != segmentTypeForAccuracy(current.getHAccuracy()))
                {
                    // Add a new segment with the previous type.
                    addNewSegment = true;
                    segType = segmentTypeForAccuracy(current.getHAccuracy());
                }
                else if ((next.getTime() - firstTime) > 60000)
                {
                    // Add a new segment with the previous type.
                    addNewSegment = true;
                    segType = segmentTypeForAccuracy(current.getHAccuracy());
                }

                // Save the current location for the next time around the loop.
                current = next;
            }

            // Add the segment.
            PathSegment segment = new PathSegment(segment_locations, segType);
            _segments.addLast(segment);
            newSegments.addLast(segment);
        }

        // Save away the last fetched location.
        _lastLocation = next;

        return newSegments;
    }

    private int segmentTypeForAccuracy(float hAccuracy)
    {
        int ret = 2;
        // Horizontal accuracy above 100 gives type 3, and everything else gives type 2. NaN counts
        // as type 2.
        if (!Float.isNaN(hAccuracy) && (hAccuracy > 100))
        {
            ret = 3;
        }
        return ret;
    }

    @Override
    public GList<GPathSegment> cullSegments(long trailAge)
    {
        GLinkedList<GPathSegment> culledSegments = new GLinkedList<GPathSegment>();

        // Cull segments to match the current duration.
        if (_segments.length() > 0)
        {
            long endTime     = _segments.getLast().getTime();
            GPathSegment seg = _segments.getFirst();
            // Removes whole segments from the front whose end time is more than trailAge before
            // the newest segment's end time; the newest segment is always kept.
            while (!_segments.isEmpty() && ((endTime - seg.getTime()) > trailAge))
            {
                culledSegments.addLast(seg);
                _segments.removeFirst();
                if (!_segments.isEmpty())
                {
                    seg = _segments.getFirst();
                }
            }
        }

        return culledSegments;
    }

    @Override
    public GList<GPathSegment> getSegments()
    {
        // Returns the live internal list, not a copy.
        return _segments;
    }

    @Override
    public void removeAllLocations()
    {
        _segments.clear();
        _lastLocation = null;
    }


    // Location contents.
    private GLinkedList<GPathSegment>   _segments   = new GLinkedList<GPathSegment>();
    private GLocation                   _lastLocation;
}
