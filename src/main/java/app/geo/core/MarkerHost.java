package app.geo.core;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

/**
 * Where info bubbles are shown as markers of their own.
 */
public interface MarkerHost {
    void addMarker(MapMarker marker);

    void removeMarker(MapMarker marker);

    /**
     * Supplies the views for info bubbles that this host shows as markers.
     */
    Map.InfoBubbleAdapter getInfoBubbleAdapter();
}
