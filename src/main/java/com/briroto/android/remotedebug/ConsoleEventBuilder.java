/*
 * Builds console message payloads, each a primitive holding text, a fixed source of console-api
 * and a level string. buildFormattedEvent formats an event code and buildLevelMessage maps a
 * numeric level. The ticket and invite builders serialize a user ticket through EntityWriter into
 * JSON text, which becomes the message text.
 */
package com.briroto.android.remotedebug;

import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.EventsFormatter;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.json.JsonSerializer;

class ConsoleEventBuilder {

    /**
     * Returns a message whose text is whatever EventsFormatter.format produces for the category,
     * event code and result object. Null is passed as the formatter's first argument. The level is
     * fixed at debug for every event, unlike buildLevelMessage.
     */
    public static GPrimitive buildFormattedEvent(int _category, int _eventCode, Object _success) {
        GPrimitive messageObject = CoreFactory.createPrimitive(2);
        String event = EventsFormatter.format(null, _category, _eventCode, _success);
        messageObject.put(Helpers.staticString("text"), event);
        messageObject.put(Helpers.staticString("source"), Helpers.staticString("console-api"));
        messageObject.put(Helpers.staticString("level"), Helpers.staticString("debug"));

        return messageObject;
    }

    /**
     * `_details` and `_briroto` are not read. The summary is always built with details on and
     * string keys, then serialized to JSON text.
     */
    public static GPrimitive buildTicketLog(GUserTicket _userTicket, boolean _details, GBrirotoPrivate _briroto) {
        GPrimitive messageObject = CoreFactory.createPrimitive(2);
        GPrimitive request = CoreFactory.createPrimitive(2);
        EntityWriter.putUserTicketSummary(_userTicket, request, true, true);
        // The summary is first written into its own primitive so that JsonSerializer can turn the
        // whole structure into the single string stored as the message text.
        String event = JsonSerializer.toString(request);
        messageObject.put(Helpers.staticString("text"), event);
        messageObject.put(Helpers.staticString("source"), Helpers.staticString("console-api"));
        messageObject.put(Helpers.staticString("level"), Helpers.staticString("log"));

        return messageObject;
    }

    public static GPrimitive buildLevelMessage(String _message, int _level) {
        GPrimitive messageObject = CoreFactory.createPrimitive(2);
        messageObject.put(Helpers.staticString("text"), _message);
        messageObject.put(Helpers.staticString("source"), Helpers.staticString("console-api"));

        // Map the numeric log level onto a console message level
        String logLevel;
        // For example, level 4 gives warning and both 5 and 6 give error, while 2, 7 or any
        // negative value fall through to the default log.
        switch (_level) {
            case 3:
                logLevel = Helpers.staticString("debug");
                break;
            case 4:
                logLevel = Helpers.staticString("warning");
                break;
            case 5:
            case 6:
                logLevel = Helpers.staticString("error");
                break;
            default:
                logLevel = Helpers.staticString("log");
                break;
        }

        messageObject.put(Helpers.staticString("level"), logLevel);
        return messageObject;
    }

    /**
     * Uses the same pattern as buildTicketLog but with the request layout. The `_details` and
     * `_briroto` parameters are again ignored.
     */
    public static GPrimitive buildInviteLog(GUserTicket _userTicket, boolean _details, GBrirotoPrivate _briroto) {
        GPrimitive messageObject = CoreFactory.createPrimitive(2);
        GPrimitive request = CoreFactory.createPrimitive(2);
        // The only difference from buildTicketLog is the writer called here, which nests the
        // ticket under a request key instead of a ticket key.
        EntityWriter.putUserTicketRequest(_userTicket, request, true, true);
        String event = JsonSerializer.toString(request);
        messageObject.put(Helpers.staticString("text"), event);
        messageObject.put(Helpers.staticString("source"), Helpers.staticString("console-api"));
        messageObject.put(Helpers.staticString("level"), Helpers.staticString("log"));

        return messageObject;
    }
}
