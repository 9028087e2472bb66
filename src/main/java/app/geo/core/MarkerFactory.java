/*
 * Creates MapView2 instances on the stored context and applies the given display options to each
 * before returning it.
 */
package app.geo.core;

import android.content.Context;

public class MarkerFactory {

	private Context context;
	
	public MarkerFactory(Context context) {
		this.context = context;
	}
	
	public MapView2 createObject(int wy, Integer option) {
		MapView2 object = new MapView2(context);
		object.setDisplayOptions(wy, option);
		
		return object;
	}
}
