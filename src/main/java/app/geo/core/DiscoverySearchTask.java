/*
 * Runs a discovery search in the background and hands the result page or error code to a weakly
 * held ResultListener on the UI thread. execute picks one of two RequestTask shapes. With an empty
 * query, the task is configured from the inherited category, coordinates, filter and other fields;
 * with a query, it is built from the query text alone. In both cases retry is applied and the task
 * is started, then kept in asyncTask so cancel can stop it.
 */
package app.geo.core;

import android.text.TextUtils;

import com.here.android.mpa.search.DiscoveryRequest;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;

import java.lang.ref.WeakReference;

public class DiscoverySearchTask extends BaseSearchTask<DiscoveryResultPage> {

	static {
		ClassRegistry.register(DiscoveryRequest.class);
	}

	private static Converter<DiscoveryRequest, DiscoverySearchTask> requestConverter;

	private RequestTask<DiscoveryResultPage> asyncTask = null;

	public DiscoverySearchTask(final RequestTypes.RequestType type) {
		super(type);
	}

	/**
	 * Creates a DISCOVER task whose query, not its filter field, is set to the given text.
	 */
	DiscoverySearchTask(final String filter) {
		this(RequestTypes.RequestType.DISCOVER);

		query = filter;
	}

	/**
	 * Stores the converter that toRequest uses; it must be set before a non-null task is
	 * converted.
	 */
	public static void setRequestFactory(final Factory<DiscoveryRequest, DiscoverySearchTask> factory, final Converter<DiscoveryRequest, DiscoverySearchTask> converter) {
		requestConverter = converter;
	}

	static DiscoveryRequest toRequest(final DiscoverySearchTask query) {
		return query == null ? null : requestConverter.convert(query);
	}

	/**
	 * Each callback reads the listener from the weak reference when the request completes. If the
	 * listener has been collected by then, the outcome is dropped. Posting to UiThread makes
	 * notifyListener run on the UI thread rather than the worker.
	 */
	@Override
	void execute(final WeakReference<ResultListener<DiscoveryResultPage>> l) {
		// A null or empty query selects the parameter-driven request.
		if (TextUtils.isEmpty(query)) {
			asyncTask = new RequestTask<DiscoveryResultPage>(requestType) {

				@Override
				protected void onFailure(final BackgroundTask<Void, DiscoveryResultPage>.Failure result) {
					final ResultListener<DiscoveryResultPage> listener = l.get();
					if (listener != null) {
						UiThread.post(new Runnable() {
							@Override
							public void run() {
								DiscoverySearchTask.this.notifyListener(listener, null, result.getErrorCode());
							}
						});
					}
				}

				@Override
				protected void onSuccess(final DiscoveryResultPage result) {
					final ResultListener<DiscoveryResultPage> listener = l.get();
					if (listener != null) {
						UiThread.post(new Runnable() {
							@Override
							public void run() {
								DiscoverySearchTask.this.notifyListener(listener, result, ErrorCode.NONE);
							}
						});
					}
				}
			};

			// These settings apply only in this branch; the query branch carries none of them.
			asyncTask.setRequestTypes(requestTypes);
			asyncTask.setCategory(category);
			asyncTask.setCoordinates(latitude, longitude);
			asyncTask.setFilter(filter);
			asyncTask.setLimit(limit);
			asyncTask.setSort(sort);
			asyncTask.setFields(fields);
			asyncTask.setLanguage(language);
			asyncTask.setRadius(radius);
			asyncTask.setOptions(options);
			asyncTask.setTimeout(timeout);
			asyncTask.setHeaders(headers);
		} else {
			asyncTask = new RequestTask<DiscoveryResultPage>(requestType, query) {

				@Override
				protected void onFailure(final BackgroundTask<Void, DiscoveryResultPage>.Failure result) {
					final ResultListener<DiscoveryResultPage> listener = l.get();
					if (listener != null) {
						UiThread.post(new Runnable() {
							@Override
							public void run() {
								DiscoverySearchTask.this.notifyListener(listener, null, result.getErrorCode());
							}
						});
					}
				}

				@Override
				protected void onSuccess(final DiscoveryResultPage result) {
					final ResultListener<DiscoveryResultPage> listener = l.get();
					if (listener != null) {
						UiThread.post(new Runnable() {
							@Override
							public void run() {
								DiscoverySearchTask.this.notifyListener(listener, result, ErrorCode.NONE);
							}
						});
					}
				}
			};
		}

		// retry is set for both branches. start launches the work, so all configuration has to
		// happen before it.
		asyncTask.setRetry(retry);
		asyncTask.start();
	}

	@Override
	boolean cancel() {
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}

		return true;
	}

	@Override
	ErrorCode getErrorCode() {
		return ErrorCode.NONE;
	}

}
