// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

/**
 * An immutable geographic position in degrees.
 */
public final class MySpinLatLng {
    private final double _latitude;
    private final double _longitude;

    public MySpinLatLng(double latitude, double longitude) {
        _latitude = latitude;
        _longitude = longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MySpinLatLng)) {
            return false;
        }
        MySpinLatLng other = (MySpinLatLng) o;
        return Double.compare(_latitude, other._latitude) == 0 && Double.compare(_longitude, other._longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(_latitude).hashCode() + Double.valueOf(_longitude).hashCode();
    }

    @Override
    public String toString() {
        return "MySpinLatLng(" + _latitude + ", " + _longitude + ")";
    }
}
