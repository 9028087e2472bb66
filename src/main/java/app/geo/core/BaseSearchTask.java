package app.geo.core;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base of the search tasks: the request parameters the subclasses turn into a request, and the
 * start/stop entry points. The subclasses hold their listener weakly; start keeps it until the
 * answer has been delivered.
 */
public abstract class BaseSearchTask<T> {
    final RequestTypes.RequestType requestType;
    /** Text typed so far (autosuggest). */
    String term;
    /** Search text, or the URL of a further result page (discovery). */
    String query;
    GeoCoordinate location;
    GeoBoundingBox area;
    /** Result types to suggest, comma separated. */
    String filters;
    String language;
    int resultLimit;
    String category;
    String fields;
    /** Search text of a parameter-built discovery request. */
    String filter;
    Map<String, String> headers;
    /**
     * NaN marks an unset coordinate, because 0 is a valid latitude and longitude.
     */
    double latitude = Double.NaN;
    double longitude = Double.NaN;
    int limit;
    Map<String, String> options;
    int radius;
    String requestTypes;
    int retry;
    String sort;
    int timeout;
    String id;
    Map<String, String> params;
    private volatile ResultListener<T> pendingListener;

    BaseSearchTask(RequestTypes.RequestType requestType) {
        this.requestType = requestType;
    }

    abstract void execute(WeakReference<ResultListener<T>> listener);

    abstract boolean cancel();

    /**
     * NONE when the parameters allow a request, otherwise the reason it cannot be sent.
     */
    abstract ErrorCode getErrorCode();

    /**
     * Runs the request; the listener hears the outcome on the main thread. Returns the reason when
     * it cannot start.
     */
    public ErrorCode start(ResultListener<T> listener) {
        // A null listener is refused before the parameters are checked.
        if (listener == null) {
            return ErrorCode.INVALID_PARAMETER;
        }
        ErrorCode error = getErrorCode();
        if (error != ErrorCode.NONE) {
            return error;
        }
        // A strong reference, so the weakly held listener survives until notifyListener or stop
        // releases it.
        pendingListener = listener;
        execute(new WeakReference<>(listener));
        return ErrorCode.NONE;
    }

    public boolean stop() {
        // Released first, so a cancelled request no longer keeps the listener alive.
        pendingListener = null;
        return cancel();
    }

    void notifyListener(ResultListener<T> listener, T data, ErrorCode error) {
        // Only clears the listener it delivers to. A listener from a newer start stays held.
        if (pendingListener == listener) {
            pendingListener = null;
        }
        listener.onCompleted(data, error);
    }

    public RequestTypes.RequestType getRequestType() {
        return requestType;
    }
}
