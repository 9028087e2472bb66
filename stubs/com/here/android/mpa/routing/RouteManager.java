// Stand-in for HERE's Android SDK type com.here.android.mpa.routing.RouteManager.
package com.here.android.mpa.routing;

public class RouteManager {
    public enum Error {
        NONE, UNKNOWN, OUT_OF_MEMORY, INVALID_PARAMETERS, INVALID_OPERATION, GRAPH_DISCONNECTED,
        NO_CONNECTIVITY, NO_END_POINT, NO_START_POINT, OPERATION_NOT_ALLOWED, ROUTING_CANCELLED
    }
}
