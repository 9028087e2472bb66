// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapMarker.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * An icon pinned to a coordinate. The anchor point is the icon pixel that sits on the coordinate;
 * it defaults to the bottom centre of the icon.
 */
public class MapMarker extends MapObject {
    private GeoCoordinate coordinate;
    private Image icon;
    private PointF anchorPoint;
    private float transparency = 1.0f;
    private String title;
    private String description;
    private boolean draggable;
    private boolean infoBubbleVisible;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        setIcon(icon);
    }

    @Override
    public Type getType() {
        return Type.MARKER;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public Image getIcon() {
        return icon;
    }

    public MapMarker setIcon(Image icon) {
        this.icon = icon;
        return this;
    }

    public PointF getAnchorPoint() {
        if (anchorPoint == null) {
            return icon == null ? new PointF(0, 0) : new PointF(icon.getWidth() / 2f, icon.getHeight());
        }
        return new PointF(anchorPoint.x, anchorPoint.y);
    }

    public MapMarker setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = anchorPoint == null ? null : new PointF(anchorPoint.x, anchorPoint.y);
        return this;
    }

    public float getTransparency() {
        return transparency;
    }

    /**
     * 0 is fully transparent and 1 fully opaque; values outside are clamped.
     */
    public MapMarker setTransparency(float transparency) {
        this.transparency = Math.max(0f, Math.min(1f, transparency));
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MapMarker setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MapMarker setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public MapMarker setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * This stub only sets a flag and returns true, and nothing is drawn. The HERE SDK shows an
     * info bubble on the map.
     */
    public boolean showInfoBubble() {
        infoBubbleVisible = true;
        return true;
    }

    public void hideInfoBubble() {
        infoBubbleVisible = false;
    }

    public boolean isInfoBubbleVisible() {
        return infoBubbleVisible;
    }
}
