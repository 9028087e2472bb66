/*
 * Generic holder that pairs a request's status with its result, message and search or routing
 * error details.
 */
package app.geo.core;

import com.here.android.mpa.routing.RouteManager;
import com.here.android.mpa.search.ErrorCode;

public class RequestResult<ResultType> {
	public StatusCode status;
	public ErrorCode errorCode;
	public String message;
	public ResultType result;
	public RouteManager.Error routeError;
}
