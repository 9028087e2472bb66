/*
 * Packs RPC arguments into ordered GArray lists and reads them back by fixed index. Also builds
 * the message primitive whose method key RpcProtocol.handle later reads to pick a handler.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

public class RpcMessages
{
    /**
     * Consumer lists carry no leading briroto, so their indexes begin at 0, and index 0 is the
     * event sink read by consumerUnpackSink.
     */
    public static final int CONSUMER_PARAM_0 = 0;
    public static final int CONSUMER_PARAM_1 = 1;
    public static final int CONSUMER_PARAM_2 = 2;
    public static final int CONSUMER_PARAM_3 = 3;

    public static GArray<Object> packParameters(final Object param0)
    {
        // Elements keep argument order, so packParameters(a, b) yields a at index 0 and b at index
        // 1, matching the PARAM constants.
        GVector<Object> params = new GVector<>(1);
        params.addElement(param0);
        return params;
    }

    public static GArray<Object> packParameters(final Object param0, final Object param1)
    {
        GVector<Object> params = new GVector<>(1);
        params.addElement(param0);
        params.addElement(param1);
        return params;
    }

    public static GArray<Object> packParameters(final Object param0, final Object param1, final Object param2)
    {
        GVector<Object> params = new GVector<>(1);
        params.addElement(param0);
        params.addElement(param1);
        params.addElement(param2);
        return params;
    }

    public static GArray<Object> packParameters(final Object param0, final Object param1, final Object param2, final Object param3)
    {
        GVector<Object> params = new GVector<>(1);
        params.addElement(param0);
        params.addElement(param1);
        params.addElement(param2);
        params.addElement(param3);
        return params;
    }

    /**
     * These provider indexes start at 1 because index 0 holds the briroto, which
     * providerUnpackBriroto reads.
     */
    public static final int PROVIDER_PARAM_0 = 1;
    public static final int PROVIDER_PARAM_1 = 2;
    public static final int PROVIDER_PARAM_2 = 3;

    public static GEventSink consumerUnpackSink(final GArray<Object> params)
    {
        // The cast assumes index 0 holds a GEventSink, as in the list RpcConsumer.start builds;
        // any other object there throws ClassCastException.
        return (GEventSink)params.at(CONSUMER_PARAM_0);
    }

    public static GBrirotoPrivate providerUnpackBriroto(final GArray<Object> params)
    {
        // Provider arrays hold the briroto at index 0 and the sink at index 1.
        return (GBrirotoPrivate)params.at(0);
    }

    public static GEventSink providerUnpackSink(final GArray<Object> params)
    {
        // The sink sits at index 1 because the briroto takes index 0; this is the same slot as
        // PROVIDER_PARAM_0.
        return (GEventSink)params.at(1);
    }

    public static GPrimitive createMessage(final String name)
    {
        GPrimitive msg = CoreFactory.createPrimitive(2);
        msg.put(Helpers.staticString("method"), name);
        return msg;
    }
}
