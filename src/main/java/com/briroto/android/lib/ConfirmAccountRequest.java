/*
 * Sends a primitive as a JSON body to the account/confirm endpoint and reports the result through
 * the event sink. The constructor and cancel() each install a fresh EchoResponse as both response
 * and the inherited handler, so process() only reads what was parsed since the last reset. post()
 * serializes once and reuses the cached body after that. url() appends the path and the query; the
 * API key and type are URL-encoded, while locale and region are appended as Platform returns them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

class ConfirmAccountRequest
    extends BaseRequest
{
    protected GBrirotoPrivate briroto;
    protected GEventSink sink;

    protected EchoResponse response;

    protected String type;
    protected String apiKey;
    protected String body;
    protected GPrimitive primitive;

    public ConfirmAccountRequest(GBrirotoPrivate briroto, GEventSink sink, String type, GPrimitive primitive)
    {
        // Store off values
        this.briroto = briroto;
        this.sink = sink;
        // The key is read once here, so a later change on the briroto object does not reach this
        // request.
        this.apiKey = briroto.getApiKey();
        this.type = type;
        this.primitive = primitive;

        // Build response handler
        response = new EchoResponse();
        // response and handler must be the same object so that the parsed reply lands where
        // process() reads it.
        handler = response;
    }

    @Override
    public void cancel()
    {
        // Reset response handler
        response = new EchoResponse();
        // Only the parsed reply is discarded; the cached body survives, so a retried post() sends
        // the same JSON.
        handler = response;
    }

    @Override
    public String post()
    {
        // A non-empty cached body is returned as is; an empty serialization result is rebuilt on
        // each call.
        if(!Helpers.isEmpty(body))
        {
            return body;
        }

        // Build body of request
        body = JsonSerializer.toString(primitive);

        return body;
    }

    @Override
    public boolean process()
    {
        // If successful, inform Briroto object
        // of successful operation
        if(response.result.equals("ok"))
        {
            sink.eventsOccurred(briroto, 20, 1, primitive);
            return true;
        }

        // If invalid argument passed to server, surface
        // that to the client
        ErrorImpl event;
        // "invalid_argument" gives the error code 2, and any other error gives 1; both are sent
        // with event code 2, and process() returns false.
        if(response.error.equals("invalid_argument"))
        {
            event = new ErrorImpl(2, response.error, response.errorDetail, primitive);
        }
        else
        {
            event = new ErrorImpl(1, response.error, response.errorDetail, primitive);
        }

        // Inform Briroto object of error
        sink.eventsOccurred(briroto, 20, 2, event);
        return false;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Add all URL parameters
        url.append("account/confirm");
        url.append("?api_key=");
        url.append(Helpers.urlEncode(apiKey));
        url.append("&type=");
        url.append(Helpers.urlEncode(type));
        url.append("&locale=");
        url.append(Platform.getLanguage());
        url.append("&region=");
        url.append(Platform.getRegion());
        return true;
    }

    @Override
    public int methodType()
    {
        return 2;
    }
}
