/*
 * Implements the "system_health" RPC. call reads network and battery state from the Briroto
 * instance and sends each as a short status word in the "arguments" section. handle forwards that
 * section unchanged to the consumer-side listener as event 2 / 512. The static name lets other
 * code refer to the message without an instance.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodSystemHealth implements GRpcMethod
{
    public static String name()
    {
        return Helpers.staticString("system_health");
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract context objects
        GBriroto briroto = RpcMessages.providerUnpackBriroto(objs);
        // call unpacks the Briroto instance from its own parameters with the same helper that
        // handlers use on their context, so callers must pack parameters in that shape.
        GNetworkManager networkManager = briroto.getNetworkManager();
        GBatteryManager batteryManager = briroto.getBatteryManager();

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write arguments section
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        // Network status is "failure" when the network manager reports an error and "ok"
        // otherwise.
        arguments.put(Helpers.staticString("network"), networkManager.isNetworkError() ? Helpers.staticString("failure") : Helpers.staticString("ok"));
        // Battery status has three values: "ok" when the level is good, otherwise "force" if
        // isBatteryForce is true, else "low".
        arguments.put(Helpers.staticString("battery"), batteryManager.isBatteryLevelGood() ? Helpers.staticString("ok") : Helpers.staticString(batteryManager.isBatteryForce() ? "force" : "low"));
        message.put(Helpers.staticString("arguments"), arguments);

        // Send message
        gateway.sendData(connection, message);
    }

    /**
     * No field values are checked here: whatever status strings arrive are passed on, and only a
     * missing arguments section stops the notification.
     */
    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GEventListener sink = RpcMessages.consumerUnpackSink(context);

        // Extract message properties
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));

        // Validate message
        if (null == arguments)
        {
            // Exit now
            return;
        }

        // Send notification
        sink.eventsOccurred(null, 2, 512, arguments);
    }
}
