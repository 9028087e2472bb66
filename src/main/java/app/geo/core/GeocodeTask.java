/*
 * Runs one reverse-geocoding request as an AsyncTask. start stores the coordinate and the timeout;
 * execute() then builds the URL from settings, fetches it off the main thread and parses the JSON
 * into SDK Location objects. The outcome reaches onResults or onError on the main thread.
 * doInBackground records a failure in the volatile error field, and onPostExecute reads it there.
 * The constructor's request type must be REVERSE_GEOCODE, or the task fails without sending a
 * request.
 */
package app.geo.core;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reverse geocoding: asks the geocoder named by the GEOCODER-SERVER-URL setting for the addresses
 * at a coordinate, best match first, and reports them through onResults, or the failure through
 * onError.
 */
public abstract class GeocodeTask extends AsyncTask<Void, Void, List<Location>> {
    static final String DEFAULT_GEOCODER_URL = "https://reverse.geocoder.api.here.com/6.2/";
    /** Search radius around the coordinate in metres. */
    private static final int RADIUS_METERS = 250;
    private static final int MAX_RESULTS = 5;

    private final RequestTypes.RequestType type;
    private GeoCoordinate location;
    private int timeoutMs = 10000;
    private volatile ErrorCode error = ErrorCode.NONE;

    public GeocodeTask(RequestTypes.RequestType type) {
        this.type = type;
    }

    protected abstract void onResults(List<Location> results);

    protected abstract void onError(Result result);

    /**
     * Sets the coordinate and the time to wait for the answer; execute() then runs it.
     */
    public void start(GeoCoordinate location, int timeoutMs) {
        this.location = location;
        // A timeout of zero or below keeps the earlier value, which is 10000 ms unless an earlier
        // start changed it.
        if (timeoutMs > 0) {
            this.timeoutMs = timeoutMs;
        }
    }

    String buildUrl() {
        // A missing or empty setting falls back to the default URL.
        String base = Settings2.peekInstance().getSetting(SettingsBase.GEOCODER_SERVER_URL);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_GEOCODER_URL;
        }
        Map<String, String> query = new LinkedHashMap<>();
        // Locale.US forces a dot as the decimal separator. For example, latitude 52.5 and
        // longitude 13.4 give "52.500000,13.400000,250", with the radius in metres at the end.
        query.put("prox", String.format(Locale.US, "%.6f,%.6f,%d", location.getLatitude(), location.getLongitude(), RADIUS_METERS));
        query.put("mode", "retrieveAddresses");
        query.put("maxresults", Integer.toString(MAX_RESULTS));
        String language = Settings2.peekInstance().getSetting(SettingsBase.PRIMARY_LANGUAGE);
        if (!TextUtils.isEmpty(language)) {
            query.put("language", LanguageTags.tagForCode(language.toUpperCase(Locale.ROOT)));
        }
        // A slash is added only when the base lacks one, so both forms give
        // base/reversegeocode.json. RequestTask.withCredentials then combines that with the
        // ordered query map.
        return RequestTask.withCredentials((base.endsWith("/") ? base : base + "/") + "reversegeocode.json", query);
    }

    @Override
    protected List<Location> doInBackground(Void... voids) {
        if (location == null || type != RequestTypes.RequestType.REVERSE_GEOCODE) {
            // A missing coordinate is checked first, so it wins over a wrong request type.
            error = location == null ? ErrorCode.QUERY_LOCATION_CONTEXT_MISSING : ErrorCode.INVALID_PARAMETER;
            return null;
        }
        RequestTask.Answer answer = RequestTask.fetch(buildUrl(), timeoutMs, 0, this);
        if (answer.error != ErrorCode.NONE) {
            error = answer.error;
            return null;
        }
        try {
            JsonPayload payload = GsonHelper.getInstance().fromJson(answer.body, JsonPayload.class);
            List<Location> locations = new ArrayList<>();
            for (GeocodeMatch match : payload.toMatches()) {
                // Results without a location are dropped. An answer without results yields an
                // empty list, which still counts as success.
                if (match.getLocation() != null) {
                    locations.add(match.getLocation());
                }
            }
            return locations;
        } catch (RuntimeException e) {
            Logger2.error("GeocodeTask", "unreadable answer: %s", e.toString());
            error = ErrorCode.INVALID_RESPONSE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Location> locations) {
        if (error == ErrorCode.NONE && locations != null) {
            onResults(locations);
        } else {
            // NONE is mapped to UNKNOWN, so onError never receives a NONE code.
            onError(new Result(error == ErrorCode.NONE ? ErrorCode.UNKNOWN : error));
        }
    }
}
