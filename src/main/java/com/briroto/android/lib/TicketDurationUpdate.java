/*
 * Sends a ticket's duration change and applies the server's answer to the ticket. The constructor
 * captures the ticket id and raw duration, url builds the request path from them, and the parser
 * fills m_response. process then updates the ticket's start and expire times, or on an
 * "incorrect_state" error expires it.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

class TicketDurationUpdate extends BaseRequest
{
    private GBrirotoPrivate m_briroto;
    private GTicketPrivate m_ticket;
    private String m_ticketId;
    /**
     * Captured once, so the request and the staleness check in process both use the value from
     * when the request was built.
     */
    private long m_durationRaw;
    private DurationUpdateResponse m_response;

    public TicketDurationUpdate(GBrirotoPrivate briroto, GTicketPrivate ticket)
    {
        m_briroto = briroto;
        m_ticket = ticket;

        // Cache off ticket id and duration
        m_ticketId = ticket.getId();
        m_durationRaw = ticket.getDurationRaw();
        // handler and m_response are the same object, so parsed values land where process reads
        // them.
        handler = m_response = new DurationUpdateResponse();
    }

    //
    // BaseRequest Interface
    //

    @Override
    public void cancel()
    {
        // Replaces both with a fresh handler, discarding anything already parsed.
        handler = m_response = new DurationUpdateResponse();
    }

    @Override
    public boolean process()
    {
        if (m_response.result.equals("ok")) {
            // An answer overtaken by a newer duration change (sent alongside) is not applied
            if (m_durationRaw != m_ticket.getDurationRaw()) {
                return true;
            }

            // Update ticket times
            long startTime = m_response.startTime;
            // A zero time is treated as not sent, so the ticket's existing time is kept.
            if (startTime != 0) {
                m_ticket.setStartTime(startTime);
            }

            long endTime = m_response.endTime;
            if (endTime != 0) {
                m_ticket.setExpireTime(endTime, true);
            }

            // Send out time-updated event
            m_ticket.eventsOccurred(m_briroto, 4, 16, m_ticket);
            // Both the ticket and the main briroto are told, so listeners on either see the time
            // change.
            m_briroto.eventsOccurred(m_briroto, 1, 131072, m_ticket);
            return true;
        }
        else if (m_response.error.equals("incorrect_state")) {
            // The ticket gets an expire time one unit before the briroto's current time, so it
            // counts as expired, and the method returns false.
            m_ticket.setExpireTime(m_briroto.getTime() - 1, true);
        }

        return false;
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        // For example, id "abc" and duration 3600 give "tickets/abc/update?duration=3600"; a null
        // id gives "tickets/0/update?duration=3600".
        sb.append("tickets/");
        if (null == m_ticketId) {
            sb.append("0");
        }
        else {
            sb.append(m_ticketId);
        }

        sb.append("/update?duration=");
        sb.append(m_durationRaw);
        return true;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    //
    // Internal Classes
    //

    private static class DurationUpdateResponse extends BaseResponseHandler
    {
        public long startTime;
        public long endTime;

        public DurationUpdateResponse()
        {
            startTime = 0;
            endTime = 0;
        }

        @Override
        public boolean endObject(int depth)
        {
            // Leaving the top-level object hands parsing back to the previous handler.
            if (1 == depth) {
                handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive value)
        {
            // Keys other than these six are ignored.
            if (key.equals("result")) {
                result = value.ownString(true);
            }
            else if (key.equals("start_time")) {
                startTime = value.getLong();
            }
            else if (key.equals("end_time")) {
                endTime = value.getLong();
            }
            else if (key.equals("time")) {
                time = value.getLong();
            }
            else if (key.equals("error")) {
                error = value.ownString(true);
            }
            else if (key.equals("error_detail")) {
                errorDetail = value.ownString(true);
            }
            return true;
        }
    }
}
