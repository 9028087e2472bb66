/*
 * Wraps a GeoPolyline through PolylineBase and records the PolylineOwner it belongs to, which is
 * null until setOwner.
 */
package app.geo.core;

import com.here.android.mpa.common.GeoPolyline;

public class PolylineHolder extends PolylineBase {

  public PolylineHolder(GeoPolyline polyline) {
    super(polyline);
  }

  private PolylineOwner owner = null;

  void setOwner(PolylineOwner o) {
    owner = o;
  }

  PolylineOwner getOwner() {
    return owner;
  }
}
