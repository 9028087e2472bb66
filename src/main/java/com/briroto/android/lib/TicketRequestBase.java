/*
 * Sends a ticket's properties as the JSON body of a POST to its properties path and reports
 * success when the echoed result is ok. The same EchoResponse object is held as both _response and
 * handler. Cancel replaces both together, so process always reads the object the handler filled.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Posts properties to a ticket: POST tickets/<id>/properties with the properties as body.
 */
class TicketRequestBase extends BaseRequest
{
    public TicketRequestBase(GBrirotoPrivate briroto, String ticketId, GPrimitive properties)
    {
        _briroto = briroto;
        _ticketId = ticketId;
        _properties = properties;
        _response = new EchoResponse();
        handler = _response;
    }

    @Override
    public void cancel()
    {
        _response = new EchoResponse();
        handler = _response;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tickets/");
        // An empty id becomes 0 so the path stays well-formed.
        url.append(Helpers.isEmpty(_ticketId) ? "0" : _ticketId);
        url.append("/properties");
        return false;
    }

    @Override
    public String post()
    {
        return (null != _properties) ? JsonSerializer.toString(_properties) : "{}";
    }

    @Override
    public boolean process()
    {
        return _response.result.equals("ok");
    }

    protected GBrirotoPrivate _briroto;
    protected String _ticketId;
    protected GPrimitive _properties;
    protected EchoResponse _response;
}
