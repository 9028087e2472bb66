/*
 * Draws a line on a HERE map from either a path segment or a track. A new MapPolyline is built
 * from the location list whenever the source changes. setSegment and setTrack remove the old
 * polyline from the attached map, rebuild, and add the new one, but only once setMap has been
 * called. Width, colour and visibility arrive by setProperty id; width and colour are stored for
 * later rebuilds and also applied to the current polyline.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.Color;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GPathSegment;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapPolyline;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class MapPath implements GMapPath {
	private MapPolyline polyline;
	private int pathType;
	private Map map;
	private GPathSegment segment;
	private GTrack track;
	/**
	 * 0 as ARGB is fully transparent. setSegment replaces the alpha, but buildPolylineFromTrack
	 * uses the colour as is.
	 */
	private int color = 0;
	private float lineWidth = 5f;
	private Context context;

	public MapPath(int pathType) {
		this.pathType = pathType;
	}

	/**
	 * Segment type 1 gives alpha 76 and type 3 gives 178; any other type, or a null segment, is
	 * opaque at 255.
	 */
	private int getSegmentAlpha(GPathSegment segment) {
		if (segment != null) {
			if (1 == segment.getSegmentType()) {
				return 76; // 30%
			} else if (3 == segment.getSegmentType()) {
				return 178; // 70%
			}
		}
		return 255;
	}

	/**
	 * With no locations, the polyline field is left unchanged rather than set.
	 */
	public void buildPolylineFromSegment() {
		GeoPolyline polylineGeo = null;
		ArrayList<GeoCoordinate> coordinates = new ArrayList<GeoCoordinate>();
		if (segment != null && segment.getLocations() != null) {
			Iterator<GLocation> iter = segment.getLocations().iterator();
			while (iter.hasNext()) {
				GLatLng ll = iter.next();
				GeoCoordinate coordinate = new GeoCoordinate(ll.getLatitude(), ll.getLongitude());
				coordinates.add(coordinate);
			}
		}
		if (coordinates.size() > 0) {
			polylineGeo = new GeoPolyline(coordinates);
			polyline = new MapPolyline(polylineGeo);
			// Truncation to int: 7.5 becomes 7.
			polyline.setLineWidth((int) lineWidth);
			polyline.setLineColor(color);
			polyline.setZIndex(1);
		}
	}

	/**
	 * Applies the same build as the segment version, reading an Enumeration from the track's list
	 * instead.
	 */
	public void buildPolylineFromTrack() {
		GeoPolyline polylineGeo = null;
		ArrayList<GeoCoordinate> coordinates = new ArrayList<GeoCoordinate>();
		if (track != null) {
			GList<GLocation> locations = track.getLocations();
			if (locations != null) {
				Enumeration<GLocation> iter = locations.elements();
				while (iter.hasMoreElements()) {
					GLatLng ll = iter.nextElement();
					GeoCoordinate coordinate = new GeoCoordinate(ll.getLatitude(), ll.getLongitude());
					coordinates.add(coordinate);
				}
			}
		}
		if (coordinates.size() > 0) {
			polylineGeo = new GeoPolyline(coordinates);
			polyline = new MapPolyline(polylineGeo);
			polyline.setLineWidth((int) lineWidth);
			polyline.setLineColor(color);
			polyline.setZIndex(1);
		}
	}

	public Map getMap() {
		return map;
	}

	@Override
	public int getPathType() {
		return pathType;
	}

	public MapPolyline getPolyline() {
		return polyline;
	}

	public GPathSegment getSegment() {
		return segment;
	}

	public void setContext(Context c) {
		context = c;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public void setPathType(int pathType) {
		this.pathType = pathType;
	}

	public void setPolyline(MapPolyline polyline) {
		this.polyline = polyline;
	}

	/**
	 * Primitive property
	 */
	@Override
	public void setProperty(int id, long value) {
		// ignore
	}

	@Override
	public void setProperty(int id, double value) {
		// ignore
	}

	/**
	 * Primitive properties
	 */
	@Override
	public void setProperty(int id, float value) {
		switch (id) {
			case 15 : // line width
				// Width is stored only for path type 1. It is converted from dp to pixels, for
				// example 4 at density 2.5 gives 10.
				if (1 == getPathType()) {
					this.lineWidth = value * context.getResources().getDisplayMetrics().density;
					if (polyline != null) {
						polyline.setLineWidth((int) lineWidth);
					}
				}
				break;
		}
	}

	@Override
	public void setSegment(GPathSegment segment) {
		this.segment = segment;
		// The stale line is removed before rebuilding so the map does not keep both.
		if (polyline != null && map != null) {
			map.removeMapObject(polyline);
			polyline = null;
		}
		buildPolylineFromSegment();
		int alpha = getSegmentAlpha(this.segment);
		if (polyline != null) {
			// Keeps the stored RGB but swaps in the alpha for the segment type.
			polyline.setLineColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
			if (map != null) map.addMapObject(polyline);
		}
	}

	@Override
	public void setTrack(GTrack track) {
		this.track = track;
		if (polyline != null && map != null) {
			map.removeMapObject(polyline);
			polyline = null;
		}
		buildPolylineFromTrack();
		if (map != null) {
			if (polyline != null) map.addMapObject(polyline);
		}
	}

	@Override
	public void setProperty(int id, boolean value) {
		switch (id) {
			case 3 : // visibility
				// The value is not stored, so a polyline rebuilt later does not receive it.
				if (polyline != null) {
					polyline.setVisible(value);
				}
				break;
		}
	}

	/**
	 * String properties
	 */
	@Override
	public void setProperty(int id, String value) {
		switch (id) {
			case 8 : // line color
				if (value != null) {
					color = Color.parseColor(value);
					if (polyline != null) {
						// On a track path the segment is null, so the recoloured line is opaque
						// (alpha 255).
						int alpha = getSegmentAlpha(segment);
						polyline.setLineColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
					}
				}
				break;
		}
	}

	/**
	 * Object properties
	 */
	@Override
	public void setProperty(int id, GCommon value) {
		// ignore
	}
}
