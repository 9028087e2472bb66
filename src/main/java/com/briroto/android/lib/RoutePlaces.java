/*
 * Contract for an object that holds a list of places and a route of locations, and can export both
 * to a GPrimitive and rebuild them from one.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

interface RoutePlaces extends GCommon {

    //Primitive Methods
    GPrimitive toPrimitive();
    void loadPrimitive(GPrimitive primitive);

    //Getters
    GArray<GPlace> getPlaces();
    GArray<GLocation> getRoute();

    //Setter
    void setPlaces(GArray<GPlace> places);
    void setRoute(GArray<GLocation> route);

}
