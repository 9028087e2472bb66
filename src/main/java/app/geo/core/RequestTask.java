/*
 * Runs one search request on a background thread. The setters fill a parameter map and a few
 * fields, buildUrl turns them into the request URL, fetch sends it and blocks until an answer, a
 * timeout or cancellation, and parse picks the JSON shape by request type. State set after start
 * may not be seen, since work reads it on the background thread. Failures reach the task through
 * fail with an ErrorCode, not as exceptions.
 */
package app.geo.core;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One places-service request (discover, autosuggest, place details or lookup): builds the URL from
 * the SEARCH-SERVER-URL setting and the parameters, sends it through RequestDispatcher, waits for
 * the answer and parses it into the public result type. The access keys are sent as app_id and
 * app_code.
 */
public abstract class RequestTask<T> extends BackgroundTask<Void, T> {
    static final String DEFAULT_SEARCH_URL = "https://places.api.here.com/places/v1/";
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final RequestTypes.RequestType type;
    private final String text;
    /**
     * Insertion-ordered, so parameters appear in the URL in the order they were first set; putting
     * a key again replaces its value but keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String textParam;
    /**
     * NaN marks no location; both values must be set for at or in to be sent.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    /**
     * Zero or less sends the location as a point (at); a positive radius sends a circle (in)
     * instead.
     */
    private int radius;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    private int retry;

    public RequestTask(RequestTypes.RequestType type) {
        this(type, null);
    }

    /**
     * @param text the search text, the place id for PLACE, or a whole URL (a further result page)
     */
    public RequestTask(RequestTypes.RequestType type, String text) {
        this.type = type;
        this.text = text;
    }

    public void setRequestTypes(String types) {
        put("result_types", types);
    }

    public void setCategory(String category) {
        put("cat", category);
    }

    public void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setLocation(GeoCoordinate location) {
        if (location != null) {
            setCoordinates(location.getLatitude(), location.getLongitude());
        }
    }

    public void setArea(GeoBoundingBox area) {
        if (area != null) {
            // Sent as in; it also replaces a location circle, because buildUrl adds params after
            // the location.
            put("in", MapUtils.formatBounds(area));
        }
    }

    /**
     * The search text.
     */
    public void setFilter(String filter) {
        // An empty filter leaves the earlier text in place instead of clearing it.
        if (!TextUtils.isEmpty(filter)) {
            textParam = filter;
        }
    }

    public void setQuery(String query) {
        setFilter(query);
    }

    /**
     * Result types to suggest, comma separated.
     */
    public void setFilters(String filters) {
        put("result_types", filters);
    }

    public void setLimit(int limit) {
        if (limit > 0) {
            params.put("size", Integer.toString(limit));
        }
    }

    public void setResultLimit(int limit) {
        setLimit(limit);
    }

    public void setSort(String sort) {
        put("sort", sort);
    }

    public void setFields(String fields) {
        put("show_refs", fields);
    }

    public void setLanguage(String language) {
        put("Accept-Language", language);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOptions(Map<String, String> options) {
        putAll(options);
    }

    public void setTimeout(int timeoutMs) {
        if (timeoutMs > 0) {
            this.timeoutMs = timeoutMs;
        }
    }

    /**
     * Header values are sent as query parameters of the same name.
     */
    public void setHeaders(Map<String, String> headers) {
        putAll(headers);
    }

    public void setRetry(int retry) {
        this.retry = Math.max(0, retry);
    }

    public void setParams(Map<String, String> extra) {
        putAll(extra);
    }

    /**
     * Looks a place up by an id known to a source.
     */
    public void setLookup(String id, String source) {
        put("id", id);
        put("source", source);
    }

    private void put(String key, String value) {
        // Empty or null values are dropped, so no key can be cleared or set to an empty string
        // through the setters.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private void putAll(Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void start() {
        // The thread pool executor lets several requests run at once, instead of queuing behind
        // other tasks on the serial default executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    String buildUrl() {
        // A full URL, such as the next-page link of an earlier answer, is sent as it is with only
        // the access keys added; every parameter, the location and the type are ignored.
        if (text != null && (text.startsWith("http://") || text.startsWith("https://"))) {
            return withCredentials(text, new LinkedHashMap<String, String>());
        }
        Map<String, String> query = new LinkedHashMap<>();
        String path;
        String q = textParam;
        // For PLACE the text is the place id and goes into the path, so q can only come from
        // setFilter; for other types the text wins over setFilter.
        if (!TextUtils.isEmpty(text) && type != RequestTypes.RequestType.PLACE) {
            q = text;
        }
        if (!TextUtils.isEmpty(q)) {
            query.put("q", q);
        }
        switch (type) {
            case TEXT_AUTOSUGGEST:
                path = "autosuggest";
                break;
            case PLACE:
                path = "places/" + TileLoader.encode(text);
                break;
            case PLACES_LOOKUP:
                path = "places/lookup";
                break;
            default:
                // DISCOVER and REVERSE_GEOCODE land here: with no q the request explores the area,
                // and with a q it searches.
                path = TextUtils.isEmpty(q) ? "discover/explore" : "discover/search";
                break;
        }
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            // Locale.US keeps a decimal point in any locale. Latitude 52.5, longitude 13.4 and
            // radius 500 give in=52.500000,13.400000;r=500, and radius 0 gives
            // at=52.500000,13.400000.
            String at = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
            if (radius > 0) {
                query.put("in", at + ";r=" + radius);
            } else {
                query.put("at", at);
            }
        }
        // Added last, so a key from the setters, such as in from setArea or q in options,
        // overwrites the value built above.
        query.putAll(params);
        return withCredentials(searchBaseUrl() + path, query);
    }

    static String searchBaseUrl() {
        // An empty or unset setting falls back to the built-in URL, and a missing trailing slash
        // is added so the path can be appended directly.
        String base = Settings2.peekInstance().getSetting(SettingsBase.SEARCH_SERVER_URL);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_SEARCH_URL;
        }
        return base.endsWith("/") ? base : base + "/";
    }

    static String withCredentials(String url, Map<String, String> query) {
        String id = TileLoader.accessKeyId();
        String code = TileLoader.accessKeySecret();
        // A key already in the URL, as in a page link from the server, is not added twice, and an
        // empty key is not sent at all.
        if (!id.isEmpty() && !url.contains("app_id=")) {
            query.put("app_id", id);
        }
        if (!code.isEmpty() && !url.contains("app_code=")) {
            query.put("app_code", code);
        }
        StringBuilder sb = new StringBuilder(url);
        // The first pair starts the query with ? unless the URL already has one, in which case
        // every pair is joined with &.
        boolean first = !url.contains("?");
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append(first ? '?' : '&').append(TileLoader.encode(e.getKey())).append('=').append(TileLoader.encode(e.getValue()));
            first = false;
        }
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T work() {
        Answer answer = fetch(buildUrl(), timeoutMs, retry, this);
        if (answer.error != ErrorCode.NONE) {
            fail(answer.error);
            return null;
        }
        try {
            Object result = parse(answer.body);
            if (result == null) {
                fail(ErrorCode.INVALID_RESPONSE);
            }
            return (T) result;
        } catch (RuntimeException e) {
            Logger2.error("RequestTask", "unreadable answer: %s", e.toString());
            fail(ErrorCode.INVALID_RESPONSE);
            return null;
        }
    }

    private Object parse(String body) {
        GsonHelper gson = GsonHelper.getInstance();
        switch (type) {
            case TEXT_AUTOSUGGEST:
                AutoSuggestResults suggestions = gson.fromJson(body, AutoSuggestResults.class);
                return suggestions == null ? null : suggestions.getAutoSuggestions();
            case PLACE:
            case PLACES_LOOKUP:
                return PlaceDetails.toPlace(gson.fromJson(body, PlaceDetails.class));
            default:
                JsonElement root = JsonParser.parseString(body);
                DiscoveryPage page;
                // An object with a top-level items array is read as a discovery page; anything
                // else is read as a search response, which holds its page inside.
                if (root.isJsonObject() && root.getAsJsonObject().has("items")) {
                    page = gson.fromJson(body, DiscoveryPage.class);
                } else {
                    SearchResponse response = gson.fromJson(body, SearchResponse.class);
                    return response == null ? null : response.getPage();
                }
                if (page != null) {
                    // The page gets a copy of this task's parameters, so later changes to the
                    // task's map do not reach it.
                    page.setParams(new LinkedHashMap<>(params));
                }
                return DiscoveryPage.toPage(page);
        }
    }

    /**
     * Outcome of one fetch: the body of a 200 answer, or the error it maps to.
     */
    static final class Answer {
        String body;
        ErrorCode error = ErrorCode.NONE;
    }

    /**
     * Sends a GET through RequestDispatcher and waits for the answer, trying again up to
     * {@code retries} more times on network or server failures.
     */
    static Answer fetch(String url, int timeoutMs, int retries, AsyncTask<?, ?, ?> owner) {
        Answer answer = new Answer();
        // With retries 2 the loop makes at most three attempts. Each attempt gets a fresh latch
        // and body buffer, so a late answer to one attempt cannot mix into the next.
        for (int attempt = 0; attempt <= retries; attempt++) {
            final CountDownLatch done = new CountDownLatch(1);
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            Request request;
            try {
                request = new Request(new URL(url), url) {
                    @Override
                    public void onDataReceived(InputStream is) {
                        byte[] buf = new byte[8192];
                        int n;
                        try {
                            while ((n = is.read(buf)) != -1) {
                                body.write(buf, 0, n);
                            }
                        } catch (IOException e) {
                            // A read failure marks the answer as a server error, so fetch tries
                            // again.
                            setResponseCode(500);
                        }
                    }
                };
            } catch (MalformedURLException e) {
                // A malformed URL is not retried, since every attempt would use the same URL.
                answer.error = ErrorCode.BAD_REQUEST;
                return answer;
            }
            request.setListener(new ResponseCallback() {
                @Override
                public void onResponse(Request r) {
                    done.countDown();
                }
            });
            RequestDispatcher.getInstance(AppContext.getContext()).send(request);
            boolean answered;
            try {
                // Waits at most timeoutMs for onResponse; a timeout or an interrupt counts as no
                // answer, and the interrupt flag is set again for the caller.
                answered = done.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                answered = false;
            }
            // stops the dispatcher's own retries; this loop decides about trying again
            request.cancel();
            // Cancellation is checked only after the wait, so a cancelled task can still block for
            // up to timeoutMs.
            if (owner != null && owner.isCancelled()) {
                answer.error = ErrorCode.CANCELLED;
                return answer;
            }
            // No answer gives status -1, which errorFor maps to NETWORK_COMMUNICATION and which is
            // retried.
            int status = answered ? request.getStatusCode() : -1;
            if (status == 200) {
                answer.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
                answer.error = ErrorCode.NONE;
                return answer;
            }
            answer.error = errorFor(status);
            // Client errors stop at once, since repeating the same request would get the same
            // answer. 5xx, 3xx and no answer go round again, and the last error is returned once
            // the attempts run out.
            if (status >= 400 && status < 500) {
                return answer;
            }
        }
        return answer;
    }

    static ErrorCode errorFor(int status) {
        // For example, -1 gives NETWORK_COMMUNICATION, 503 gives SERVER_INTERNAL, and 429 or 302
        // give HTTP.
        if (status < 0) return ErrorCode.NETWORK_COMMUNICATION;
        switch (status) {
            case 400: return ErrorCode.BAD_REQUEST;
            case 401: return ErrorCode.UNAUTHORIZED;
            case 403: return ErrorCode.FORBIDDEN;
            case 404: return ErrorCode.NOT_FOUND;
            default: return status >= 500 ? ErrorCode.SERVER_INTERNAL : ErrorCode.HTTP;
        }
    }
}
