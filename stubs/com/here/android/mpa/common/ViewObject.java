// Stand-in for HERE's Android SDK type com.here.android.mpa.common.ViewObject.
package com.here.android.mpa.common;

/**
 * Anything on a map view that can be picked: user objects are the map objects an app adds.
 */
public abstract class ViewObject {
    public enum Type {
        UNKNOWN, USER_OBJECT, PROXY_OBJECT
    }

    public Type getBaseType() {
        return Type.USER_OBJECT;
    }
}
