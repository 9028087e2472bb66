package com.briroto.android.api;

import android.content.Context;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.GCardInvitePrivate;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.LinkedAccountsManager;

/**
 * This factory class is used to construct objects required to access the Briroto API.
 * No object instances need to be created directly, just call the static 'create'
 * method for the type of object needed.
 *
 */
public abstract class BrirotoFactory
{
    /**
     * Creates a new GAction if an action needs to be passed into the Briroto API.
     *
     * @param type           the action type
     * @param url            the action url
     * @param headers        the primitive holding the headers for the action
     * @param body           the action body
     * @param params         the primitive holding the parameters for the action
     *
     * @return the new GAction
     */
    public static GAction createAction(String type, String url, GPrimitive headers, String body, GPrimitive params)
    {
        // This class only forwards to the library and account manager; it keeps no state of its
        // own apart from the shared instance check in createBriroto.
        return LibFactory.createAction(type, url, headers, body, params);
    }

    /**
     * Creates a new GAddress if one needs to be passed into the Briroto API.
     *
     * @param streetNumber      the street number
     * @param streetName        the street name
     * @param localLocality     the local locality.  This is typically a city or town.
     * @param adminDistrict     the administrative area of the address if different from the
     *                          local locality.  This is often a state or county.
     * @param postalCode        the postal or zip code for the address
     * @param countryCode       the ISO-3166 Country Code for the address
     *
     * @return the new GAddress
     */
    public static GAddress createAddress(String streetNumber, String streetName, String localLocality, String adminDistrict, String postalCode, String countryCode)
    {
        return LibFactory.createAddress(streetNumber, streetName, localLocality, adminDistrict, postalCode, countryCode);
    }

    /**
     * Create a GApiStatus holding the passed in message.
     * @param message The message.
     *
     * @return the new GApiStatus
     */
    public static synchronized GApiStatus createApiStatus(String message)
    {
        return LibFactory.createApiStatus(message);
    }

    /**
     * Creates a new GArrivalTrigger.
     *
     * @param name    a name used to identify a particular trigger
     * @param active  if this trigger is automatically active when added
     * @param source  the ticket to be notified about when this trigger is activated
     * @param dest    the ticket to be measured from when calculating this trigger
     * @param params  the trigger parameters
     *
     * @return the new GArrivalTrigger
     */
    public static GArrivalTrigger createArrivalTrigger(String name, boolean active, GTicket source, GTicket dest, GPrimitive params)
    {
        return LibFactory.createArrivalTrigger(name, active, source, dest, params);
    }

    /**
     * Creates a card with a given key and invite code.
     * @param cardKey       A string indicating the key for this card
     * @param inviteCode    A string indicating the token to be used when accepting this invite.
     *
     * @return the card
     */
    public static GCard createCard(final String cardKey, final String inviteCode)
    {
        return LibFactory.createNewCard(cardKey, inviteCode);
    }

    /**
     * Creates a GCardInvite associated with a given invite.
     * @param invite The GInvite that should be associated with the card invite.
     *
     * @return the new GCardInvite
     */
    public static GCardInvite createCardInvite(GInvite invite)
    {
        // The card invite is created empty and then bound to the invite, so callers never see it
        // without one.
        GCardInvitePrivate gcip = LibFactory.createCardInvite();
        gcip.setInvite(invite);
        return gcip;
    }

    /**
     * Creates a GCardObjectInvite with a given ticket id.
     * @param ticketId The ticketId that should be associated with the card object invite.
     *
     * @return the new GCardObjectInvite
     */
    public static GCardObjectInvite createCardObjectInvite(String ticketId)
    {
        return LibFactory.createCardObjectInvite(ticketId);
    }

    /**
     * Creates a GCardObjectPoi with the given POI.
     * @param poi The poi to use.
     *
     * @return the new GCardObjectPoi
     */
    public static GCardObjectPoi createCardObjectPoi(GPoi poi)
    {
        return LibFactory.createCardObjectPoi(poi);
    }

    /**
     * Creates a card ticket builder.
     *
     * @param mode the builder mode
     *
     * @return the new GCardTicketBuilder.
     */
    public static GCardTicketBuilder createCardTicketBuilder(int mode)
    {
        return LibFactory.createCardTicketBuilder(mode);
    }

    /**
     * Creates a GChatMessage.
     *
     * @return the new GChatMessage
     */
    public static GChatMessage createChatMessage()
    {
        return LibFactory.createChatMessage();
    }

    /**
     * Creates a new GChronoTrigger, a trigger that is activated at the specified
     * time for the specified ticket.
     *
     * @param name    a name used to identify a particular trigger
     * @param active  if this trigger is automatically active when added
     * @param source  the ticket to be notified about when this trigger is activated
     * @param when    the trigger will be activated on or after this time (UTC)
     *
     * @return the new GChronoTrigger
     */
    public static GChronoTrigger createChronoTrigger(String name, boolean active, GTicket source, long when)
    {
        return LibFactory.createChronoTrigger(name, active, source, when);
    }

    /**
     * Creates a new GDepartureTrigger, a trigger that is activated when a Briroto user
     * leaves the specified location.
     *
     * @param name    a name used to identify a particular trigger
     * @param active  if this trigger is automatically active when added
     * @param source  the ticket to be notified about when this trigger is activated
     * @param place   the place that is left
     * @param params  the trigger parameters
     *
     * @return the new GDepartureTrigger
     */
    public static GDepartureTrigger createDepartureTrigger(String name, boolean active, GTicket source, GPlace place, GPrimitive params)
    {
        return LibFactory.createDepartureTrigger(name, active, source, place, params);
    }

    /**
     * Creates a new GPrimitive containing a profile for the Email account type.
     *
     * @param address   the email address as a string
     *
     * @return a profile describing the Email account
     */
    public static GPrimitive createEmailAccountProfile(String address)
    {
        // Account profiles come from the linked-accounts manager rather than the general library
        // factory.
        return LinkedAccountsManager.createEmailAccountProfile(address);
    }

    /**
     * Creates a new GEtaTrigger.
     *
     * @param name    a name used to identify a particular trigger
     * @param active  if this trigger is automatically active when added
     * @param source  the ticket to be notified about when this trigger is activated
     * @param when    the trigger will be activated on or after this time (UTC)
     * @param mode    one of the transportation mode constants
     * @param dest    the destination ticket
     *
     * @return the new GEtaTrigger
     */
    public static GEtaTrigger createEtaTrigger(String name, boolean active, GTicket source, long when, int mode, GTicket dest)
    {
        return LibFactory.createEtaTrigger(name, active, source, when, mode, dest);
    }

    /**
     * Creates a new GPrimitive containing a profile for the Evernote account type.
     *
     * @param noteId   the id of a note contained in evernote as a string
     *
     * @return a profile describing the Evernote account
     */
    public static GPrimitive createEvernoteAccountProfile(String noteId)
    {
        return LinkedAccountsManager.createEvernoteAccountProfile(noteId);
    }

    /**
     * Creates a new GPrimitive containing a profile for the Facebook account type..
     *
     * @param fbId   the id of a facebook entry as a string
     *
     * @return a profile describing the Facebook account
     */
    public static GPrimitive createFacebookAccountProfile(String fbId)
    {
        return LinkedAccountsManager.createFacebookAccountProfile(fbId);
    }

    /**
     * Creates a new GGeoTrigger, a trigger that is activated based on the source's location
     * relative to the destination.
     *
     * @param name    a name used to identify a particular trigger
     * @param active  if this trigger is automatically active when added
     * @param source  the ticket to be notified about when this trigger is activated
     * @param dest    the destination that the trigger watches for relative to the source
     * @param radius  the radius from dest that defines when the source is 'close' to
     *                destination
     * @param inout   how the monitoring should be done
     *
     * @return the new GGeoTrigger
     */
    public static GGeoTrigger createGeoTrigger(String name, boolean active, GTicket source, GLatLng dest, double radius, int inout)
    {
        return LibFactory.createGeoTrigger(name, active, source, dest, radius, inout);
    }

    /**
     * Create a Briroto api entry point.  The 'instance' of this should be singleton.
     * @param context Application context.
     * @param baseUrl Base URL of the server.
     * @param apiKey Application api key value.
     *
     * @return the Briroto API access point object
     */
    public static synchronized GBriroto createBriroto(Context context, String baseUrl, String apiKey)
    {
        // Delegates with a null storage prefix; the instance returned may already exist and was not
        // built from these arguments.
        return createBriroto(context, baseUrl, apiKey, null);
    }

    /**
     * Creates a new GPrimitive containing a profile for the Google+ account type.
     *
     * @param code   an OAuth code for Google.
     *
     * @return a profile describing the Google+ account
     */
    public static GPrimitive createGoogleAccountProfile(String code)
    {
        return LinkedAccountsManager.createGoogleAccountProfile(code);
    }

    /**
     * Creates a new GPrimitive containing a profile for the Google+ account type on the server side.
     *
     * @param authcode   a one time use code for a native app to retrieve data from Google+.
     *
     * @return a profile describing the Google+ account
     */
    public static GPrimitive createGoogleServerAuthorizationProfile(String authcode)
    {
        return LinkedAccountsManager.createGoogleServerAuthorizationProfile(authcode);
    }

    /**
     * Creates a new GHealthReport.
     *
     * @param context   the context
     * @param params    the parameters
     *
     * @return the new GHealthReport
     */
    public static GHealthReport createHealthReport(String context, GPrimitive params)
    {
        return LibFactory.createHealthReport(context, params);
    }

    /**
     * Creates a new GImage using the supplied GDrawable.
     *
     * @param image   the GDrawable to wrap
     *
     * @return the new GImage wrapping the supplied image
     */
    public static GImage createImage(GDrawable image)
    {
        return LibFactory.createImage(image);
    }

    /**
     * Creates a new GInvite if an invite needs to be passed into the Briroto API.
     *
     * @param type              the type of invite (use guessInviteType to assume the needed type)
     * @param name              the human readable name of the invitee
     * @param address           the address of the invitee used for communication
     *
     * @return The new invite.
     */
    public static GInvite createInvite(int type, String name, String address)
    {
        return LibFactory.createInvite(type, name, address);
    }

    /**
     * Creates a new GInvite.
     *
     * @param type          the type of invite (use guessInviteType to assume the needed type)
     * @param name          the human readable name of the invitee
     * @param address       the address of the invitee used for communication
     * @param requestURI    the request URI to attach to the ticket
     *
     * @return the new GInvite
     */
    public static GInvite createInvite(int type, String name, String address, String requestURI)
    {
        return LibFactory.createInvite(type, name, address,requestURI);
    }

    /**
     * Creates a new GPrimitive containing a profile for the pairing code.
     *
     * @return a profile describing the pairing code
     */
    public static GPrimitive createPairingCodeProfile()
    {
        return LinkedAccountsManager.createPairingCodeProfile();
    }

    /**
     * Creates a new GPrimitive containing a profile for the Phone account type.
     *
     * @param number   the phone number as a string
     *
     * @return a profile describing the Phone account
     */
    public static GPrimitive createPhoneAccountProfile(String number)
    {
        return LinkedAccountsManager.createPhoneAccountProfile(number);
    }

    /**
     * Creates a new GPickupArrivalDataBuilder.
     *
     * @return the new GPickupArrivalDataBuilder
     */
    public static GPickupArrivalDataBuilder createPickupArrivalDataBuilder()
    {
        // The builder is created with no initial data.
        return LibFactory.createPickupArrivalDataBuilder(null);
    }

    /**
     * Creates a new GPlace if one needs to be passed into the Briroto API.
     *
     * @param lat           the latitude in degrees
     * @param lng           the longitude in degrees
     * @param name          the name of the location
     *
     * @return the new GPlace
     */
    public static GPlace createPlace(double lat, double lng, String name)
    {
        return LibFactory.createPlace(lat, lng, name);
    }

    /**
     * Creates a new GPoiBuilder.
     *
     * @return the new GPoiBuilder
     */
    public static GPoiBuilder createPoiBuilder()
    {
        return LibFactory.createPoiBuilder();
    }

    /**
     * Creates a new GPoiBuilder.
     *
     * @param poiSettings Initial settings that should be placed in the builder.
     *
     * @return the new GPoiBuilder
     */
    public static GPoiBuilder createPoiBuilder(GPoi poiSettings)
    {
        return LibFactory.createPoiBuilder(poiSettings);
    }

    /**
     * Creates a new GInvite for a public invite.
     *
     * @param id            the ID of the public invite's channel
     *
     * @return the new GInvite
     */
    public static GInvite createPublicInvite(String id)
    {
        // Public invites are built through the same invite path with a fixed type value, no
        // display name and the channel id in the address slot.
        return LibFactory.createInvite(7, null, id);
    }

    /**
     * Creates a new remote GRemoteTrigger which reflect trigger created on the server.
     *
     * @param name                name of trigger
     * @param when                time after which the trigger is set off
     * @param active              whether to activate the trigger immediately
     * @param oneshot             whether to activate the trigger only once or multiple times
     * @param actionJsonObject    the action to be stored with this trigger
     *
     * @return the new remote GRemoteTrigger
     */
    public static GRemoteTrigger createRemoteEtaTrigger(String name, long when, boolean active, boolean oneshot, GAction actionJsonObject)
    {
        return LibFactory.createRemoteEtaTrigger(name, when, active, oneshot, actionJsonObject);
    }

    /**
     * Creates a new remote GGeoTrigger, a trigger that is activated based on the subject's location
     * relative to the specified location.
     *
     * @param name                name of trigger
     * @param destination         the destination that the trigger watches for relative to the source
     * @param radius              the radius from destination that defines when the source is 'close' to it
     * @param active              whether to activate the trigger immediately
     * @param multiple            whether to activate the trigger only once or multiple times
     * @param actionJsonObject    the action to be stored with this trigger
     *
     * @return the new remote GGeoTrigger
     */
    public static GGeoTrigger createRemoteGeoTrigger(String name, GLatLng destination, double radius, boolean active, boolean multiple, GAction actionJsonObject)
    {
        return LibFactory.createRemoteGeoTrigger(name, destination, radius, active, multiple, actionJsonObject);
    }

    /**
     * Creates a new request ticket carrying the given invite, which refers to the given ticket.
     *
     * @param ticket   a GTicket object for which the receiver of the invite would send back their location.
     * @param invite   a GInvite object that would be associated with the ticket
     *
     * @return the GTicket object
     */
    public static GTicket createRequest(GTicket ticket, GInvite invite)
    {
        // A null invite throws here, before any ticket is created.
        invite.setRequestTicket(ticket);
        // The new ticket has zero duration, no message and no destination; the passed-in invite is
        // changed in place so it points back at the ticket being requested, which must happen
        // before it is added.
        GTicket ticket2 = createTicket(0, null, null);
        ticket2.addInvite(invite);
        return ticket2;
    }

    /**
     * Creates a new GRoutePlanner.
     *
     * @param briroto   a GBriroto object
     *
     * @return the new GRoutePlanner
     */
    public static GRoutePlanner createRoutePlanner(GBriroto briroto)
    {
        return LibFactory.createRoutePlanner(briroto);
    }

    /**
     * Creates a new GTicket.
     *
     * @param duration          the duration of the ticket
     * @param message           the ticket message
     * @param destination       the ticket destination
     *
     * @return a new ticket object initialized to the specified values
     */
    public static GTicket createTicket(long duration, String message, GPlace destination)
    {
        // The flag passed to the library is always false here; duration, message and destination
        // are set afterwards on the private interface before it is handed out as a plain ticket.
        GTicketPrivate gtp = LibFactory.createTicket(false);
        gtp.setDuration(duration);
        gtp.setMessage(message);
        gtp.setDestination(destination);
        return gtp;
    }

    /**
     * Creates a new GTrackBuilder.
     *
     * @return the new GTrackBuilder
     */
    public static GTrackBuilder createTrackBuilder()
    {
        return LibFactory.createTrackBuilder();
    }

    /**
     * Creates a new GPrimitive containing a profile for the Twitter account type.
     *
     * @param token         the Twitter OAuth token
     * @param token_secret  the Twitter OAuth token secret
     * @param account_id    the Twitter account ID
     * @param screen_name   the Twitter account screen name
     *
     * @return a profile describing the Twitter account
     */
    public static GPrimitive createTwitterAccountProfile(String token, String token_secret, String account_id, String screen_name)
    {
        return LinkedAccountsManager.createTwitterAccountProfile(token, token_secret, account_id, screen_name);
    }

    /**
     * Create a Briroto api entry point with a storage prefix.
     * Returns the service's existing instance if there is one.
     * @param context Application context.
     * @param baseUrl Base URL of the server.
     * @param apiKey Application api key value.
     * @param prefix Prefix that keys the stored state of this instance.
     * @return the Briroto API access point object
     */
    public static synchronized GBriroto createBriroto(final Context context, final String baseUrl, final String apiKey, final String prefix)
    {
        // If the service already holds an instance, it is returned and the arguments passed here
        // are ignored, including a different base URL, api key or prefix.
        GBrirotoPrivate briroto = BrirotoService._briroto;
        if (briroto != null)
        {
            return briroto;
        }
        else
        {
            return LibFactory.createBriroto(context, baseUrl, apiKey, prefix);
        }
    }

}
