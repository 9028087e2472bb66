/*
 * Fetches a car or pedestrian route between the origin and destination of a directions object over
 * HTTP, and hands the result back to it. The constructor picks one of two modes from the settings:
 * a configured server with a base URL and access token, or a fixed routing endpoint with an app
 * id, an app code and an enterprise switch. onPreProcess builds the URL, and onProcessResponse
 * parses the first route into a duration and a track. onComplete then reports a route, no route,
 * or failure to the directions object.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Vector;

class RouteRequestJob extends HttpJob
{
    public RouteRequestJob(GPrimitive settings, GDirectionsPrivate directions)
    {
        this.directions = directions;
        // durationMs stays 0 and track stays null until parseRoute reaches a summary and a shape.
        this.durationMs = 0;

        GPrimitive data = settings.get(Helpers.staticString("data"));
        // Without a data object the settings name the server: base_url and access_token.
        if (null == data)
        {
            this.serverUrl = settings.getString(Helpers.staticString("base_url"));
            this.accessToken = settings.getString(Helpers.staticString("access_token"));
            return;
        }
        // enterprise is set only in this branch. In server mode it stays false, so that mode
        // always uses fastest mode and lower-case response keys.
        this.enterprise = data.getBool(Helpers.staticString("enterprise"));
        this.appId = data.getString(Helpers.staticString("app_id"));
        this.appCode = data.getString(Helpers.staticString("app_code"));
    }

    @Override
    public int getRetryInterval(int attempt)
    {
        return (-1);
    }

    @Override
    public void onPreProcess()
    {
        StringBuilder url = new StringBuilder(256);

        if (null != serverUrl)
        {
            // base_url is joined directly to directions?, so it needs its own trailing separator.
            // With origin 1.5,2.5, destination 3.5,4.5 and travel mode 3, the rest reads
            // routeattributes=sh&waypoint0=geo!1.5,2.5&waypoint1=geo!3.5,4.5&mode=fastest;pedestrian.
            url.append(serverUrl).append("directions?");
        }
        else
        {
            url.append(enterprise ? "https://route.nlp.nokia.com/routing/6.2/calculateroute.json"
                                  : "https://route.api.here.com/routing/7.2/calculateroute.json");
            // This mode puts the credentials in the query and ends with &, so routeattributes
            // follows as another parameter.
            url.append("?app_id=").append(appId).append("&app_code=").append(appCode).append('&');
        }
        url.append("routeattributes=sh");

        GLatLng origin = directions.getOrigin();

        url.append("&waypoint0=geo!");
        url.append(origin.getLatitude());
        url.append(',');
        url.append(origin.getLongitude());

        GLatLng destination = directions.getDestination();

        url.append("&waypoint1=geo!");
        url.append(destination.getLatitude());
        url.append(',');
        url.append(destination.getLongitude());

        url.append(enterprise ? "&mode=fastestNow;" : "&mode=fastest;");

        // Travel mode 3 gives pedestrian; every other value, including 5 and unknown ones, gives
        // car.
        switch (directions.getTravelMode())
        {
            default:
            case 1:
            case 2:
                url.append("car");
                break;

            case 5:
                url.append("car");
                break;

            case 3:
                url.append("pedestrian");
                break;
        }

        String urlStr = url.toString();
        connection.setUrl(urlStr);
        // Only server mode sends an authorization value; the other mode carries its credentials in
        // the query.
        if (null != serverUrl)
        {
            setAuthorization(accessToken);
        }
    }

    @Override
    public void onProcessResponse()
    {
        if (!isSucceeded())
        {
            return;
        }

        String response = connection.getResponseDataString();
        // An empty body leaves track null, which onComplete reports as no route found.
        if (Helpers.isEmpty(response))
        {
            // empty response
            return;
        }

        parseRoute(JsonSerializer.toPrimitive(response));
    }

    @Override
    public boolean checkResponse(int responseCode, int responseSize)
    {
        // Only status 200 with a non-zero size passes, so a 204 or an empty 200 fails the check.
        if ((200 == responseCode) && (responseSize != 0))
        {
            return true;
        }

        return false;
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        // An abort reports failure after the base class handling.
        directions.failed();
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // A failed request is not retried (getRetryInterval); an answer without a route shape
        // found no route.
        if (!isSucceeded())
        {
            directions.failed();
            return;
        }
        if (null == track)
        {
            directions.noRouteFound();
            return;
        }
        // The request time is passed back from the directions object unchanged, together with the
        // parsed duration and track.
        directions.set(directions.getRequestTime(),
                       durationMs,
                       track);
    }

    private void parseRoute(GPrimitive response)
    {
        if( null == response)
        {
            return;
        }

        // The enterprise response capitalises every key, for example Response, Route and Summary
        // instead of response, route and summary.
        String responseKey = Helpers.staticString(enterprise ? "Response" : "response");
        String routeKey = Helpers.staticString(enterprise ? "Route" : "route");
        String summaryKey = Helpers.staticString(enterprise ? "Summary" : "summary");
        String distanceKey = Helpers.staticString(enterprise ? "Distance" : "distance");
        String baseTimeKey = Helpers.staticString(enterprise ? "BaseTime" : "baseTime");
        String trafficTimeKey = Helpers.staticString(enterprise ? "TrafficTime" : "trafficTime");
        String shapeKey = Helpers.staticString(enterprise ? "Shape" : "shape");

        GPrimitive responseObj = response.get(responseKey);
        if (null == responseObj)
        {
            return;
        }

        GPrimitive routearList = responseObj.get(routeKey);
        if( null == routearList)
        {
            return;
        }

        final int routearListSize = routearList.size();
        if (0 == routearListSize)
        {
            return;
        }

        // Only the first route is used. Any missing level returns before track is created.
        GPrimitive routearEle = routearList.get(0);

        GPrimitive summaryObj = routearEle.get(summaryKey);
        if( null == summaryObj)
        {
            return;
        }

        // Traffic time is preferred over base time when present. Both are taken as seconds, so
        // trafficTime 95 gives durationMs 95000. The distance is narrowed to int.
        int dist = (int)summaryObj.getLong(distanceKey);
        long time = summaryObj.hasKey(trafficTimeKey)
                ? summaryObj.getLong(trafficTimeKey)
                : summaryObj.getLong(baseTimeKey);
        durationMs = time * 1000L;

        GPrimitive shapeList = routearEle.get(shapeKey);
        if (null != shapeList)
        {
            // The track type is 4 in server mode and 3 otherwise. The track is created whenever a
            // shape list exists, even if no point parses.
            track = new TrackImpl((null != serverUrl) ? 4 : 3);

            int shapeListSize = shapeList.size();
            for (int i=0; i<shapeListSize; ++i)
            {
                String coordString =  shapeList.getString(i);
                // Each shape entry is a comma-separated string: 48.1,11.6 adds a point at latitude
                // 48.1 and longitude 11.6. Extra fields are ignored, and entries with fewer than
                // two fields are skipped.
                Vector coord = Helpers.split(coordString, ",");
                if ((null != coord)
                    && (coord.size() >= 2))
                {
                    double latitude = Helpers.toDouble((String)coord.elementAt(0));
                    double longitude = Helpers.toDouble((String)coord.elementAt(1));

                    Location location = new Location(0, latitude, longitude, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
                    track.addCore(location);
                }
            }
            // The summary distance is set on the track after all points have been added.
            track.setDistance(dist);
        }
    }

    private GDirectionsPrivate directions;

    private GTrackPrivate track;
    private long durationMs;
    private boolean enterprise;
    private String appId;
    private String appCode;
    private String serverUrl;
    private String accessToken;
}
