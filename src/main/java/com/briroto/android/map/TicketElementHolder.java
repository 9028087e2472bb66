/*
 * Plain mutable record of the map state kept for one ticket: visibility flags, the trail segment
 * builder and route path, the destination marker image and annotation, colours and line widths. It
 * has no methods and all fields are public, so the code that owns a holder reads and writes them
 * directly. It adds no state or behaviour of its own.
 */
package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

public class TicketElementHolder implements GCommon
{
    // Quick optimization flags.
    public boolean     _isDestinationVisible;
    public boolean     _isDestinationBubbleVisible;
    public boolean     _isRouteVisible;
    public boolean     _isTrailVisible;

    // Position history.
    public GPathSegmentListBuilder         _trailSegmentListBuilder;
    public GMapPath                        _routePath;

    // Mapping artifacts.
    public GDrawable                       _destinationMarkerImage;
    public GMapAnnotation                  _destinationAnnotation;

    // Primitive flags.
    public boolean                         _hasCustomDestinationDrawable;

    // Color configuration.
    public String                          _destinationColor;
    public String                          _pathColor;
    public String                          _pathColorExpired;
    public String                          _routeColor;

    // Dimensional configuration.
    public float                           _routeWidth;
    public float                           _trailWidth;
}
