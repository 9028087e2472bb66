/*
 * Fetches the phone's favorite contacts once and sends them to a peer. load creates a
 * phone-favorite provider, starts it with a listener that holds the gateway, connection and
 * Briroto instance, and asks for a refresh. When the provider reports that its data is ready, the
 * listener reads the favorites, stops the provider and sends a non-empty list through
 * MethodPhoneFavoritesList on the saved connection.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GPhoneFavoriteListener;
import com.briroto.android.hal.GPhoneFavoriteProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GPhoneFavorite;

class PhoneFavoriteEventListener implements GPhoneFavoriteListener
{
    private GConnection _connection;
    private GMessageGateway _gateway;
    private GPhoneFavoriteProvider _phoneFavorites;
    private GBrirotoPrivate _briroto;

    /**
     * The constructor is private, so instances are created only by load, which also supplies the
     * provider that the listener later stops.
     */
    private PhoneFavoriteEventListener(
        GMessageGateway gateway,
        GConnection connection,
        GBrirotoPrivate briroto,
        GPhoneFavoriteProvider phoneFavorites)
    {
        // Save context
        _gateway = gateway;
        _connection = connection;
        _briroto = briroto;
        _phoneFavorites = phoneFavorites;
    }

    @Override
    public void phoneFavoritesReady(GPhoneFavoriteProvider sink)
    {
        // Get favorites
        GArray<GPhoneFavorite> favorites = _phoneFavorites.getPhoneFavorites();

        // Stop the provider
        _phoneFavorites.stop();

        // Send message
        if (favorites == null || favorites.length() == 0)
        {
            // Nothing is sent when the provider returns null or no favorites. The provider has
            // already been stopped by this point, so a later refresh does not retry.
            return;
        }

        GRpcMethod method = new MethodPhoneFavoritesList();
        // The parameter order (Briroto first, favorites second) is the shape
        // MethodPhoneFavoritesList.call expects to unpack.
        GArray<Object> params = RpcMessages.packParameters(_briroto, favorites);
        method.call(_gateway, _connection, params);
    }

    /**
     * No reference to the provider is returned; it is reachable only through the listener, which
     * stops it on the first ready callback.
     */
    public static void load(
        GMessageGateway gateway,
        GConnection connection,
        GBrirotoPrivate briroto)
    {
        // Allocate a phone favorite provider and start monitoring
        GPhoneFavoriteProvider phoneFavorites = HalFactory.createPhoneFavoriteProvider(briroto.getContextHolder().getContext());
        // Callbacks are delivered on the Briroto handler. refresh(false) triggers the first
        // phoneFavoritesReady call.
        phoneFavorites.start(new PhoneFavoriteEventListener(gateway, connection, briroto, phoneFavorites), briroto.getHandler());
        phoneFavorites.refresh(false);
    }
}
