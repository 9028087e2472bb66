/*
 * Wraps a Google Maps Polyline that draws either a whole track or one path segment, selected by
 * the path type given at construction. setTrack and setSegment turn location lists into LatLng
 * points and replace the line's points; the stroke colour comes from a colour string, with its
 * alpha taken from the segment type. Width ids apply only to the matching path type and are scaled
 * by screen density. setPolyline and setContext must be called before the setters that use them.
 */
package com.briroto.android.controls.map.google;

import android.content.Context;
import android.graphics.Color;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GPathSegment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Enumeration;

public class MapPath implements GMapPath
{
    public MapPath(int pathType)
    {
        _pathType = pathType;
        // The default width is stored only; the polyline's width changes only through
        // applyPathWidth.
        _pathWidth = 5f;
    }

    public Polyline getPolyline()
    {
        return _polyline;
    }

    public void setPolyline(Polyline polyline)
    {
        _polyline = polyline;
    }

    @Override
    public int getPathType()
    {
        return _pathType;
    }

    @Override
    public void setTrack(GTrack track)
    {
        _track = track;

        ArrayList<LatLng> pathLine = new ArrayList<LatLng>();

        if(_track != null)
        {
            GList<GLocation> locations = _track.getLocations();

            if (locations != null )
            {
                Enumeration<GLocation> en = locations.elements();

                while (en.hasMoreElements())
                {
                    GLocation location = en.nextElement();
                    pathLine.add(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        }

        // Every call replaces all points, so a null track or list leaves an empty line.
        _polyline.setPoints(pathLine);
    }

    @Override
    public void setSegment(GPathSegment segment)
    {
        _segment = segment;
        ArrayList<LatLng> pathLine = new ArrayList<LatLng>();

        // Points are collected only when both a segment and a polyline exist; otherwise the point
        // list stays empty.
        if (_segment != null && _polyline != null)
        {
            GVector<GLocation> locations = _segment.getLocations();

            if (locations != null )
            {
                for (int i = 0; i < locations.length(); i++) {
                    GLocation location = locations.at(i);
                    pathLine.add(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        }

        _polyline.setPoints(pathLine);

        // The alpha is recomputed from the new segment so the line's transparency follows its
        // segment type; until a colour is set, _color is 0 and the RGB is black.
        int alpha = segmentAlpha(_segment);
        _polyline.setColor(Color.argb(alpha, Color.red(_color),
                Color.green(_color),
                Color.blue(_color)));

    }

    public GPathSegment getSegment()
    {
        return _segment;
    }

    @Override
    public void setProperty(int id, long value)
    {
        // nothing to do
    }

    @Override
    public void setProperty(int id, double value)
    {
        // nothing to do
    }

    @Override
    public void setProperty(int id, float value)
    {
        // Track width
        if (15 == id && 1 == getPathType())
        {
            applyPathWidth(value);
        }

        // Segment width
        if (18 == id && 2 == getPathType())
        {
            applyPathWidth(value);
        }

        // Z index
        if (19 == id) {
            _polyline.setZIndex(value);
        }
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        // Visibility
        if(3 == id)
        {
            _polyline.setVisible(value);
        }
    }

    @Override
    public void setProperty(int id, String value)
    {
        switch(id)
        {
            // Stroke color
            case 8:
                if (value != null) {
                    // Any alpha in the string is dropped when drawing; only its RGB is used. For
                    // example, "#80FF0000" draws red with the segment's alpha, while getPathColor
                    // still returns the full parsed value.
                    _color = Color.parseColor(value);
                    if (_polyline != null) {
                        int alpha = segmentAlpha(_segment);
                        _polyline.setColor(Color.argb(alpha, Color.red(_color),
                                Color.green(_color),
                                Color.blue(_color)));
                    }
                }
                break;
        }
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    private void applyPathWidth(float value) {
        // Converts the value to pixels: width 4 at density 2.5 gives 10 px.
        _pathWidth = value * this.context.getResources().getDisplayMetrics().density;
        _polyline.setWidth(_pathWidth);
    }

    /**
     * Segment type 1 gives alpha 76 (about 30% opaque), type 3 gives 178 (about 70%), and any
     * other type or a null segment is fully opaque.
     */
    private int segmentAlpha(GPathSegment segment) {
        int segmentAlpha = 255;
        if (segment != null) {
            if (1 == segment.getSegmentType()) {
                segmentAlpha = 76;
            } else if (3 == segment.getSegmentType()) {
                segmentAlpha = 178;
            }
        }
        return segmentAlpha;
    }

    private Context context;

    private Polyline _polyline;
    private float _pathWidth;
    private GTrack _track;
    private GPathSegment _segment;
    private int _pathType;
    private int _color;

    public int getPathColor() {
        return _color;
    }
}
