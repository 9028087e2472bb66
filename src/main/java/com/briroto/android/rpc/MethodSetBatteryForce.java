/*
 * Sends a set_battery_force message with no arguments, and on receipt calls setBatteryForce on the
 * local battery manager. The message content is never read, so any payload is ignored.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodSetBatteryForce implements GRpcMethod
{
    /**
     * The array argument is unused; the message carries only its name.
     */
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> array)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("set_battery_force");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        RpcMessages.providerUnpackBriroto(args).getBatteryManager().setBatteryForce();
    }
}
