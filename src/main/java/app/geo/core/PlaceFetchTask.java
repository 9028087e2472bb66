/*
 * Fetches a single HERE Place, either by place id or by a lookup of a query within a context; the
 * constructor used picks the request type. execute builds a RequestTask of that type, gives it the
 * shared params, starts it and relays success or failure back through a weakly held listener.
 * cancel stops the running request if there is one.
 */
package app.geo.core;

import android.os.AsyncTask;

import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.PlaceRequest;
import com.here.android.mpa.search.ResultListener;

import java.lang.ref.WeakReference;

public class PlaceFetchTask extends BaseSearchTask<Place> {

    static {
        ClassRegistry.register(PlaceRequest.class);
    }

    private RequestTask<Place> request              = null;
    private String             searchQuery;
    private String             searchContext;

    private static Converter<PlaceRequest, app.geo.core.PlaceFetchTask> requestConverter;

    public PlaceFetchTask(String placeId) {
        // The request-type constants are static, and Java resolves static fields by the
        // expression's type. The null cast therefore never dereferences anything.
        super(((RequestTypes.RequestType) null).PLACE);
        // The id field is inherited and is only read by the place-id branch of execute.
        id = placeId;
    }

    public PlaceFetchTask(String searchQuery, String searchContext) {
        super(((RequestTypes.RequestType) null).PLACES_LOOKUP);
        this.searchQuery = searchQuery;
        this.searchContext = searchContext;
    }

    /**
     * Only the task-to-request converter is stored. It must be set before toRequest is called with
     * a non-null task.
     */
    public static void setConverters(
            Factory<PlaceRequest, app.geo.core.PlaceFetchTask> toRequest, Converter<PlaceRequest, app.geo.core.PlaceFetchTask> toTask) {
        requestConverter = toTask;
    }

    /**
     * A null task gives null without touching the converter.
     */
    static PlaceRequest toRequest(app.geo.core.PlaceFetchTask tasks) {
        if (tasks != null) {
            return requestConverter.convert(tasks);
        }
        return null;
    }

    @Override
    void execute(final WeakReference<ResultListener<Place>> listenerRef) {
        if (requestType == ((RequestTypes.RequestType) null).PLACES_LOOKUP) {
            request = new RequestTask<Place>(this.requestType) {
                @Override
                protected void onSuccess(final Place result) {
                    // The listener is read from the weak reference only when the result arrives.
                    // If it has been collected by then, the result is dropped without notice.
                    final ResultListener<Place> listener = listenerRef.get();
                    if (listener != null) {
                        // Notification is handed to UiThread.post instead of being made directly
                        // from the request callback.
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                PlaceFetchTask.this.notifyListener(listener, result, ErrorCode.NONE);
                            }
                        });
                    }
                }

                @Override
                protected void onFailure(final BackgroundTask<Void, Place>.Failure result) {
                    final ResultListener<Place> listener = listenerRef.get();
                    if (listener != null) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the listener gets a null place together with the
                                // request's error code.
                                PlaceFetchTask.this.notifyListener(listener, null, result.getErrorCode());
                            }
                        });
                    }
                }
            };
            // The lookup branch passes the query and context instead of an id, and they must be
            // set before start.
            request.setLookup(searchQuery, searchContext);
        }
        else {
            request = new RequestTask<Place>(this.requestType, this.id) {
                @Override
                protected void onSuccess(final Place result) {
                    final ResultListener<Place> listener = listenerRef.get();
                    if (listener != null) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                PlaceFetchTask.this.notifyListener(listener, result, ErrorCode.NONE);
                            }
                        });
                    }
                }

                @Override
                protected void onFailure(final BackgroundTask<Void, Place>.Failure result) {
                    final ResultListener<Place> listener = listenerRef.get();
                    if (listener != null) {
                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                PlaceFetchTask.this.notifyListener(listener, null, result.getErrorCode());
                            }
                        });
                    }
                }
            };

        }
        // Both branches receive the inherited params before the request starts.
        request.setParams(params);
        request.start();

    }

    /**
     * Always reports success, even when execute was never called. cancel(true) lets AsyncTask
     * interrupt a running request.
     */
    @Override
    boolean cancel() {
        boolean isSuccessful = true;
        AsyncTask task = request;
        if (task != null) {
            task.cancel(true);
        }
        return isSuccessful;
    }

    @Override
    ErrorCode getErrorCode() {
        // Always NONE; real errors reach the listener through onFailure instead.
        return ErrorCode.NONE;
    }
}
