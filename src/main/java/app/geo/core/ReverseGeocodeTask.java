/*
 * Reverse geocoding: at execute time a GeocodeTask is built to look up the inherited location. The
 * first result's address is handed to the listener on the UI thread with ErrorCode.NONE, or null
 * when there are no results. An error passes its code through with a null address. The listener is
 * held only weakly, so answers are dropped once it has been collected. cancel stops the inner
 * task, and getErrorCode reports only a missing location.
 */
package app.geo.core;

import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeRequest;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReverseGeocodeTask extends BaseSearchTask<Address> {

    private GeocodeTask task = null;
    private static int timeoutMillis;

    static {
        // Runs once at class load: it registers the request class and fixes the timeout that
        // execute passes to task.start at 10000.
        ClassRegistry.register(ReverseGeocodeRequest.class);
        timeoutMillis = 10000;
    }

    public ReverseGeocodeTask () {
        super(RequestTypes.RequestType.REVERSE_GEOCODE);
    }

    public static void registerFactory(Factory<ReverseGeocodeRequest, ReverseGeocodeTask> f, Converter<ReverseGeocodeRequest, ReverseGeocodeTask> t) {   }

    @Override
    void execute(final WeakReference<ResultListener<Address>> listenerRef) {
        task = new GeocodeTask(requestType) {
            @Override
            protected void onResults(List<Location> results) {
                ResultListener<Address> listener = listenerRef.get();
                if (listener != null) {
                    // An empty result list is not an error here; the listener gets a null address
                    // with ErrorCode.NONE.
                    Address result = results.size() > 0 ? results.get(0).getAddress() : null;
                    final Address address = result;
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(listener, address, ErrorCode.NONE);
                        }
                    });
                }
            }

            @Override
            protected void onError(final Result result) {
                final ResultListener<Address> listener = listenerRef.get();
                if (listener != null) {
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(listener, null, result.getErrorCode());
                        }
                    });

                }
            }
        };
        // start receives the location and timeout before execute launches the task.
        task.start(location, timeoutMillis);
        task.execute();
    }

    @Override
    boolean cancel() {
        if (task!=null)
            task.cancel(true);
        return true;
    }

    @Override
    ErrorCode getErrorCode() {
        ErrorCode code = ErrorCode.NONE;
        if (location == null) {
            code = ErrorCode.QUERY_LOCATION_CONTEXT_MISSING;
        }
        return code;
    }
}
