package app.geo.core;

import android.os.AsyncTask;

import com.here.android.mpa.search.ErrorCode;

/**
 * An AsyncTask that ends either in onSuccess with a result or in onFailure with an error code,
 * both on the main thread. A cancelled task ends in neither.
 */
public abstract class BackgroundTask<Params, Output> extends AsyncTask<Params, Void, Output> {
    /**
     * Written on the worker thread and read in onPostExecute on the main thread.
     */
    private volatile ErrorCode error = ErrorCode.NONE;

    /**
     * The failure handed to onFailure.
     */
    public class Failure {
        private final ErrorCode errorCode;

        Failure(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Does the work off the main thread; returns null after fail() or on failure.
     */
    protected abstract Output work();

    protected abstract void onSuccess(Output result);

    protected abstract void onFailure(Failure failure);

    protected void fail(ErrorCode code) {
        error = code;
    }

    public ErrorCode getError() {
        return error;
    }

    @SafeVarargs
    @Override
    protected final Output doInBackground(Params... params) {
        // Runtime exceptions from work become UNKNOWN failures instead of escaping the worker
        // thread.
        try {
            return work();
        } catch (RuntimeException e) {
            Logger2.error("BackgroundTask", "task failed: %s", e.toString());
            fail(ErrorCode.UNKNOWN);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Output result) {
        // A null result counts as failure even without fail(). It is reported as UNKNOWN when no
        // error was set.
        if (error == ErrorCode.NONE && result != null) {
            onSuccess(result);
        } else {
            onFailure(new Failure(error == ErrorCode.NONE ? ErrorCode.UNKNOWN : error));
        }
    }
}
