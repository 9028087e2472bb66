/*
 * Requests a phone call log over a period and answers such a request. call sends an optional
 * lookback as a number. handle reads it, builds a phone history provider from the context held by
 * the briroto, fetches the call log as invites, and replies by calling MethodCallLog on the same
 * connection.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GPhoneHistoryProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPartner;

class MethodGetCallLog implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GPrimitive lookback = (GPrimitive)p.at(0);

        GPrimitive msg = RpcMessages.createMessage(getName());
        // A null first parameter omits the arguments, so the receiver falls back to its default
        // lookback.
        if (lookback != null) {
            GPrimitive arguments = CoreFactory.createPrimitive(2);
            arguments.put(Helpers.staticString("lookback"), lookback.getLong());
            msg.put(Helpers.staticString("arguments"), arguments);
        }
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return Helpers.staticString("get_call_log");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GBrirotoPartner briroto = RpcMessages.providerUnpackBriroto(p);

        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        // Default lookback: one day in milliseconds.
        long lookback = 86400000L;
        if (arguments != null)
        {
            GPrimitive primitive = arguments.get(Helpers.staticString("lookback"));
            if (primitive != null) {
                // A value present in the message overrides the default; for example, 3600000 would
                // limit the log to one hour.
                lookback = primitive.getLong();
            }
        }

        GPhoneHistoryProvider provider = HalFactory.createPhoneHistoryProvider(briroto.getContextHolder().getContext());
        provider.setLookback(lookback);
        GArray<GInvite> invites = provider.getCallLog();
        
        new MethodCallLog().call(gateway, connection, RpcMessages.packParameters(briroto, invites));
    }
}
