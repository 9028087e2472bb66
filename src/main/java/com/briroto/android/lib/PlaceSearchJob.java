/*
 * Runs one place search over HTTP and reports the outcome to the engine. onPreProcess builds the
 * query URL, checkResponse judges the reply, onProcessResponse parses it into results, and
 * onComplete passes them to engine.completed, or calls engine.failed when results was never set;
 * an abort also calls engine.failed. The results field carries the parsed data to onComplete and
 * stays null unless a reply was parsed with a "results" entry.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class PlaceSearchJob extends HttpJob {
    private GPlaceSearchEnginePrivate engine;
    private GPlaceSearchRequest request;
    private GVector<GPlaceSearchResult> results;
    private String appId;
    private String appCode;

    /**
     * settings must hold a "data" block, which is read here for app_id and app_code; the briroto
     * argument is not stored.
     */
    public PlaceSearchJob(GBrirotoPrivate briroto, GPlaceSearchEnginePrivate engine, GPlaceSearchRequest request,
                          GPrimitive settings) {
        this.engine = engine;
        this.request = request;
        GPrimitive data = settings.get(Helpers.staticString("data"));
        appId = data.getString(Helpers.staticString("app_id"));
        appCode = data.getString(Helpers.staticString("app_code"));
    }

    @Override
    public void onAbort() {
        super.onAbort();
        engine.failed(request);
    }

    @Override
    public void onComplete() {
        super.onComplete();

        // add the results and fire the listener
        if (null != results) {
            PlaceSearchResponse result = new PlaceSearchResponse(results, request);
            engine.completed(result);
        } else {
            engine.failed(request);
        }
    }

    @Override
    public void onPreProcess() {
        StringBuilder sb = new StringBuilder(256);
        // Builds the autosuggest query with the app credentials from the "data" block of settings;
        // appId and appCode are appended unencoded. The system property "briroto.places.url" points
        // the query elsewhere, e.g. at a local stand-in.
        String s = System.getProperty("briroto.places.url", "https://places.api.here.com/places/v1/autosuggest");
        sb.append(s);
        sb.append("?app_id=");
        sb.append(appId);
        sb.append("&app_code=");
        sb.append(appCode);

        GLatLng loc = request.getLocation();
        // For a location at 52.5, 13.4 this appends "&at=52.5,13.4"; a null location, or one whose
        // hasLocation is false, adds nothing.
        if (loc != null && loc.hasLocation()) {
            sb.append("&at=");
            sb.append(loc.getLatitude());
            sb.append(',');
            sb.append(loc.getLongitude());
        }
        s = request.getSearchTerm();
        // The search term is the only value URL-encoded here, and an empty term adds no q
        // parameter.
        if (!Helpers.isEmpty(s)) {
            sb.append("&q=");
            sb.append(Helpers.urlEncode(s));
        }

        String url = sb.toString();
        connection.setUrl(url);
    }

    /**
     * Success needs both a 200 and a non-empty response.
     */
    @Override
    public boolean checkResponse(int responseCode, int responseLength) {
        return (200 == responseCode && 0 != responseLength);
    }

    @Override
    public int getRetryInterval(int retries) {
        // Returns -1 for any retry count.
        return -1;
    }

    @Override
    public void onProcessResponse() {
        // Each early return leaves results null, so onComplete reports a failure.
        if (!isSucceeded()) {
            return;
        }

        String data = connection.getResponseDataString();
        GPrimitive ret = JsonSerializer.toPrimitive(data);
        if (null == ret) {
            return;
        }
        GPrimitive results = ret.get(Helpers.staticString("results"));
        if (null == results) {
            return;
        }
        int size = results.size();
        this.results = new GVector<GPlaceSearchResult>(size);
        for (int i = 0; i < size; ++i) {
            GPrimitive place = results.get(i);
            String name = place.getString(Helpers.staticString("title"));
            GPrimitive position = place.get(Helpers.staticString("position"));
            // Places without a position are skipped, and position is read as an array holding
            // latitude, then longitude.
            if (null == position) {
                continue;
            }
            double lat = position.getDouble(0);
            double lon = position.getDouble(1);
            LatLng2 latLng = new LatLng2(lat, lon);
            //api returns vicinity with a <br/> that looks weird. let's turn that into commas
            String s = place.getString(Helpers.staticString("vicinity"));
            if (null != s) {
                // For example, "12 Main St<br/>Springfield" becomes "12 Main St, Springfield".
                s = s.replace("<br/>", ", ");
            }
            String address = s;
            String href = place.getString(Helpers.staticString("href"));
            PlaceSearchResultImpl r = new PlaceSearchResultImpl(latLng, name, address, href, null, null, null);
            this.results.addElement(r);
        }
    }
}
