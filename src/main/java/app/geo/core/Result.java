package app.geo.core;

import com.here.android.mpa.search.ErrorCode;

/**
 * The failure a geocoding task ended with.
 */
public class Result {
    private final ErrorCode errorCode;

    /**
     * The code is stored as given; null is not checked.
     */
    public Result(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
