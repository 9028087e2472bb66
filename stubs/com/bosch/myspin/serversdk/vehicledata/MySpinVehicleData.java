// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.vehicledata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One update of a vehicle data key: named values, the main one under "value".
 */
public class MySpinVehicleData {
    public static final String KEY_VALUE = "value";

    private final long _key;
    private final Map<String, Object> _values;

    public MySpinVehicleData(long key, Map<String, Object> values) {
        _key = key;
        _values = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
    }

    /** An update that carries a single value under "value". */
    public MySpinVehicleData(long key, Object value) {
        this(key, Collections.<String, Object>singletonMap(KEY_VALUE, value));
    }

    public long getKey() {
        return _key;
    }

    public Object get(String name) {
        return _values.get(name);
    }

    public boolean containsKey(String name) {
        return _values.containsKey(name);
    }

    @Override
    public String toString() {
        return "MySpinVehicleData{key=" + _key + ", " + _values + "}";
    }
}
