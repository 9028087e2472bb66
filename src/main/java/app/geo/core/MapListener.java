/*
 * Callback contract for a MapView2's attach, detach, centre, lock, overlay and object events.
 * MapListenerAdapter gives empty bodies for five of them, leaving onMapAttached and onMapDetached
 * to subclasses.
 */
package app.geo.core;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;

public interface MapListener {

	void onCenterChanged(MapView2 view, Map.Animation animation, boolean streetView);

	public abstract class MapListenerAdapter implements MapListener {
		@Override
		public void onOverlayAdded(MapView2 view, MapOverlay overlay) {
		}

		@Override
		public void onCenterChanged(MapView2 view, Map.Animation animation, boolean streetView) {
		}

		@Override
		public void onObjectAdded(MapView2 view, MapObject object) {
		}

		@Override
		public void onLockChanged(MapView2 view, boolean lock) {
		}

		@Override
		public void onObjectRemoved(MapView2 view, MapObject object) {
		}
	}

	void onMapAttached(MapView2 view);

	void onMapDetached(MapView2 view);

	void onOverlayAdded(MapView2 view, MapOverlay overlay);

	void onLockChanged(MapView2 view, boolean lock);

	void onObjectRemoved(MapView2 view, MapObject object);

	void onObjectAdded(MapView2 view, MapObject object);

}
