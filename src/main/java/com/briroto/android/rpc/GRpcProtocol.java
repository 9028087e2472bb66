package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * The set of methods known on a connection; upgrade(version) adds the methods of a protocol
 * version and returns false for a version it does not support.
 */
public interface GRpcProtocol extends GCommon
{
    /**
     * call() and handle() find methods by name among those added here.
     */
    void addMethod(GRpcMethod method);

    /**
     * methodName is matched against the getName() of the added methods.
     */
    boolean call(GMessageGateway gateway, GConnection connection, String methodName, GArray<Object> args);

    boolean handle(GMessageGateway gateway, GConnection connection, String data, GArray<Object> params);

    /**
     * Adds the methods of that version to the set already known.
     */
    boolean upgrade(double version);

    double getConsumerVersion();
}
