/*
 * Posts a ticket's diagnostic events to the server. The ticket id is built into the path and the
 * events primitive is put under "events" in a JSON body.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Uploads diagnostic events of a ticket: POST tickets/<ticket id>/diagnostics with {"events":[...]}.
 */
class DiagnosticsEndpoint extends BaseRequest
{
    public DiagnosticsEndpoint(GBrirotoPrivate briroto, String ticketId, GPrimitive events)
    {
        this.ticketId = ticketId;
        this.events = events;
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
        // The id goes in as given; for example, ticket id "abc" gives "tickets/abc/diagnostics".
        url.append(ticketId);
        url.append("/diagnostics");
        // False because no query string is added.
        return false;
    }

    @Override
    public String post()
    {
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("events"), events);
        return JsonSerializer.toString(body);
    }

    private String ticketId;
    private GPrimitive events;
}
