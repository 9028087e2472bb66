/*
 * Buffers Android locations as library Location records and sends them in batches over RPC.
 * addLocation drops points with a zero timestamp and replaces invalid coordinates with a fixed
 * placeholder. It fills missing speed, bearing, altitude and accuracy with NaN, then appends the
 * point. Once three points are buffered, sendLocations attaches the list to a new ticket's track,
 * sends it to the RPC consumer and clears the buffer.
 */
package com.briroto.android.briroto.partners.bosch;

import android.location.Location;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.rpc.RpcMethods;

public class BoschLocationManager
{
    private static BoschLocationManager instance;

    /**
     * Package-visible buffer that is emptied after each successful send.
     */
    GLinkedList<GLocation> locations = new GLinkedList<GLocation>();

    private BoschLocationManager()
    {
    }

    private void sendLocations()
    {
        // The ticket exists here only to carry the track that holds the buffered points.
        GTicket emptyTicket = BrirotoFactory.createTicket(0, null, null);
        GTrackPrivate track = (GTrackPrivate) emptyTicket.getTrack();
        track.setNewLocations(locations);
        RpcMethods.sendConsumerLocationData(RpcMessenger.instance().getConsumer(), emptyTicket);
        // If the send throws, this clear is skipped and the exception reaches the addLocation
        // caller; the buffer keeps its points, and the next add sends again.
        locations.clear();
    }

    public static BoschLocationManager getInstance()
    {
        if (instance == null) {
            instance = new BoschLocationManager();
        }
        return instance;
    }

    public void addLocation(Location location)
    {
        // Do not accept no-timestamp locations.
        if(location.getTime() == 0)
            return;

        // Adjust invalid location.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if(!com.briroto.android.lib.Location.isValid(latitude, longitude))
        {
            // A point that fails the validity check is kept at this fixed coordinate rather than
            // dropped, so its timestamp and other fields still reach the batch.
            latitude = 0.0001;
            longitude = 0.0001;
        }

        // Construct location.
        com.briroto.android.lib.Location lp;
        lp = new com.briroto.android.lib.Location(
            location.getTime(),
            latitude,
            longitude,
            (location.hasSpeed() ? location.getSpeed() : Float.NaN),
            (location.hasBearing() ? location.getBearing() : Float.NaN),
            (location.hasAltitude() ? (float)location.getAltitude() : Float.NaN),
            (location.hasAccuracy() ? location.getAccuracy() : Float.NaN),
            Float.NaN
        );

        locations.add(lp);

        // Normally the third point triggers a batch of three, for example points at t1, t2 and t3
        // go out together and the buffer starts empty again; >= also retries when an earlier send
        // left points behind.
        if (locations.length() >= 3)
        {
            sendLocations();
        }
    }

}
