/*
 * Declares what a map view offers the rest of the app: adding and removing tile layers, routes and
 * objects, taking touch events, following the position, animating, the resume, pause and dispose
 * lifecycle, reading the zoom, and finding view objects inside a rectangle or at a point. Only
 * signatures are declared here; implementers supply the behaviour.
 */
package app.geo.core;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.util.List;

public interface MapController {

    public boolean addLayer(TileSource layer);

    public boolean onTouch(MotionEvent event);

    public boolean removeLayer(TileSource layer);

    public void addRoute(MapRoute sampleRoute);

    public boolean addObject(MapObject poiMapObject);

    public void removeRoute(MapRoute activeRoute);

    public void removeObject(MapObject resultObject);

    public void clearObjects();

    public void setFollowPosition(boolean followPosition);

    public void invalidateView();

    public void animate(Map.Animation animation, boolean moveTo);
    
    public void resume();
    
    public void pause();

    public void dispose();

    public int getZoomLevel();

	public List<ViewObject> getObjectsIn(RectF rect);

	public List<ViewObject> getObjectsAt(PointF point);
}
