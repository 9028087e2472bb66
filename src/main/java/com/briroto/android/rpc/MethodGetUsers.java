/*
 * Implements get_users. call sends a collection and an expired flag. handle answers by invoking
 * MethodUsersList on the same connection. handle never reports an error: a missing arguments
 * dictionary or missing keys fall back to defaults.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodGetUsers implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  get_users(collection, expired)
        return Helpers.staticString("get_users");
    }
    
    /**
     * Expects the collection primitive at index 0 and the expired flag primitive at index 1; both
     * are placed under arguments as given.
     */
    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) 
    {
        // Parameters
        GPrimitive collection = (GPrimitive)parameters.at(0);
        GPrimitive expired = (GPrimitive)parameters.at(1);

        // Build a message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Populate arguments (dictionary)
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("collection"), collection);
        arguments.put(Helpers.staticString("expired"), expired);

        // Attach arguments
        message.put(Helpers.staticString("arguments"), arguments); 

        // Send data
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> objects) 
    {
        // Extract briroto object
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(objects);

        // Extract arguments
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        // Both stay null when the message has no arguments, which selects the defaults below:
        // collection "standalone" and expired true.
        GPrimitive collectionId = null;
        GPrimitive expired = null;
        if (arguments != null)
        {
            // Extract request details
            collectionId = arguments.get(Helpers.staticString("collection"));
            // Each key is read independently, so a request with only a collection still gets the
            // default expired value, and the other way round.
            expired = arguments.get(Helpers.staticString("expired"));
        }

        // Send users list, with defaults for missing arguments
        new MethodUsersList().call(gateway, connection, RpcMessages.packParameters(
            briroto,
            collectionId != null ? collectionId : CoreFactory.createPrimitive(Helpers.staticString("standalone")),
            expired != null ? expired : CoreFactory.createPrimitive(true)));
    }
}
