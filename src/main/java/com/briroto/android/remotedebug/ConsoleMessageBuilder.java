/*
 * Wraps an already built console message, such as those ConsoleEventBuilder returns, as the
 * message parameter of a Console.messageAdded notification that carries method and params keys.
 */
package com.briroto.android.remotedebug;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class ConsoleMessageBuilder {
    public static GPrimitive buildMessageAdded(GPrimitive _message) {
        GPrimitive messageObject = CoreFactory.createPrimitive(2);
        messageObject.put(Helpers.staticString("method"), Helpers.staticString("Console.messageAdded"));

        GPrimitive params = CoreFactory.createPrimitive(2);
        params.put(Helpers.staticString("message"), _message);
        messageObject.put(Helpers.staticString("params"), params);

        return messageObject;
    }
}
