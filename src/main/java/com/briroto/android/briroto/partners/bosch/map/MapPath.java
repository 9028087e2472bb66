/*
 * Wraps a MySpin polyline that draws either a whole track or one route segment. setTrack and
 * setSegment convert their locations into MySpinLatLng lists and replace the polyline's points,
 * and setSegment also recolours the line. The line colour combines a parsed colour string with an
 * alpha chosen from the segment type. setPolyline must run before setTrack, setSegment and the
 * visibility and width properties, and setContext must run before the width property.
 */
package com.briroto.android.briroto.partners.bosch.map;

import android.content.Context;
import android.graphics.Color;

import com.bosch.myspin.serversdk.maps.MySpinLatLng;
import com.bosch.myspin.serversdk.maps.MySpinPolyline;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GPathSegment;

import java.util.ArrayList;
import java.util.Enumeration;

public class MapPath implements GMapPath
{
    /**
     * The path type is fixed at construction, and the width property is applied only for type 1.
     */
    public MapPath(int pathType)
    {
        m_pathType = pathType;
    }

    @Override
    public int getPathType()
    {
        return m_pathType;
    }

    @Override
    public void setProperty(int propertyId, long value)
    {
    }

    @Override
    public void setProperty(int propertyId, boolean value)
    {
        if (3 == propertyId)
        {
            m_polyline.setVisible(value);
        }
    }

    /**
     * Width is given in dp and converted to pixels, so 4 at density 2.0 gives 8 px. That value is
     * stored in m_lineWidth and applied to the polyline, and other path types ignore it.
     */
    @Override
    public void setProperty(int propertyId, float value)
    {
        if ((15 == propertyId) &&
                (1 == getPathType()))
        {
            float width = m_lineWidth = value * m_context.getResources().getDisplayMetrics().density;
            m_polyline.setWidth(width);
        }
    }

    @Override
    public void setProperty(int propertyId, double value)
    {}

    @Override
    public void setProperty(int propertyId, String value)
    {
        // The colour is parsed even when there is no polyline yet, so a later setSegment still
        // uses it; an unparseable string throws IllegalArgumentException from Color.parseColor.
        if ((propertyId == 8) && (value != null))
        {
            m_color = Color.parseColor(value);
            if (m_polyline != null)
            {
                // The alpha comes from the current segment, so "#FF0000" with a type 1 segment
                // becomes argb(76, 255, 0, 0).
                int alpha = getSegmentAlpha(m_segment);
                
                m_polyline.setColor( Color.argb(alpha, Color.red(m_color), Color.green(m_color),
                        Color.blue(m_color)));
            }
        }
    }

    @Override
    public void setProperty(int propertyId, GCommon data)
    {}

    @Override
    public void setTrack(GTrack track)
    {
        m_track = track;
        // A null track or a null location list leaves this list empty, which clears the polyline.
        ArrayList<MySpinLatLng> points = new ArrayList<MySpinLatLng>();
        
        if (null != m_track)
        {
            GList<GLocation> locations = m_track.getLocations();
            if (null != locations)
            {
                for (Enumeration<GLocation> e = locations.elements(); e.hasMoreElements();)
                {
                    GLatLng latLng = e.nextElement();
                    points.add(new MySpinLatLng(latLng.getLatitude(), latLng.getLongitude()));
                }
            }
        }
       
        m_polyline.setPoints(points);
    }

    @Override
    public void setSegment(GPathSegment segment)
    {
        m_segment = segment;
        ArrayList<MySpinLatLng> points = new ArrayList<MySpinLatLng>();
        
        // A null segment or a missing polyline gives an empty point list.
        if (null != m_segment && null != m_polyline)
        {
            GVector<GLocation> locations = m_segment.getLocations();
            if (null != locations)
            {
                for (int i = 0; i < locations.length(); i++)
                {
                    GLatLng loc = (GLocation)locations.at(i);
                    points.add(new MySpinLatLng(loc.getLatitude(), loc.getLongitude()));
                }
            }
        }

        m_polyline.setPoints(points);
        // m_color starts at 0, so a segment drawn before any colour property is black at the
        // segment's alpha.
        int alpha = getSegmentAlpha(m_segment);
        m_polyline.setColor( Color.argb(alpha, Color.red(m_color), Color.green(m_color),
                Color.blue(m_color)));
    }

    public void setContext(Context context)
    {
        m_context = context;
    }

    public GPathSegment getSegment()
    {
        return m_segment;
    }
    
    public int getPathColor()
    {
        return m_color;
    }

    /**
     * Type 1 segments get alpha 76 and type 3 segments get 178; a null segment or any other type
     * stays fully opaque at 255.
     */
    private int getSegmentAlpha(GPathSegment segment)
    {
        int alpha = 255;
        if (null != segment)
        {
            if ( 1 == segment.getSegmentType())
            {
                alpha = 76;
            }
            else if ( 3 == segment.getSegmentType())
            {
                alpha = 178;
            }

        }
        return alpha;
    }

    public void setPolyline(MySpinPolyline polyline)
    {
        m_polyline = polyline;
    }
    public MySpinPolyline getPolyline()
    {
        return m_polyline ;
    }
    private int m_pathType;
    private GTrack m_track;
    private GPathSegment m_segment;
    private int m_color;
    private MySpinPolyline m_polyline;
    private float m_lineWidth = 5;
    private Context m_context;
}
