package com.briroto.android.lib;

import android.content.Context;

import com.briroto.android.api.GAction;
import com.briroto.android.api.GAddress;
import com.briroto.android.api.GApiStatus;
import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectInvite;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHealthReport;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPickupArrivalDataBuilder;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.api.GRemoteTrigger;
import com.briroto.android.api.GRoutePlanner;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrackBuilder;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.core.GStorageUnit;
import com.briroto.android.hal.GContactsProvider;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GHttpConnection;
import com.briroto.android.hal.HalFactory;

public class LibFactory
{
    /**
     *  Factory method for creating internal Action object from supplied params.
     */
    public static GAction createAction(String prompt, String path, GPrimitive params, String method, GPrimitive object)
    {
        return new ActionImpl(prompt, path, params, method, object);
    }

    /**
     *  Factory method for creating GAddress object.
     */
    public static GAddress createAddress(String name, String line1, String line2, String city, String state, String zip)
    {
        return new AddressImpl(name, line1, line2, city, state, zip);
    }

    /**
     *  Factory method for creating GApiStatus object.
     */
    public static GApiStatus createApiStatus(String version)
    {
        return new ApiStatusImpl(version);
    }

    /**
     *  Factory method for creating GArrivalTrigger object.
     */
    public static GArrivalTrigger createArrivalTrigger(String id, boolean active, GTicket ticket, GTicket target, GPrimitive location)
    {
        return new ArrivalTrigger(id, active, ticket, target, location);
    }

    /**
     *  Factory method for creating GCalendarEvent object.
     */
    public static GCalendarEvent createCalendarEvent(String name, boolean use_map, long start_time, String details, GInvite host, GArray<GInvite> participants)
    {
        return new CalendarEventImpl(name, use_map, start_time, details, host, participants);
    }

    /**
     *  Factory method for creating GCalendarManager object.
     */
    public static GCalendarManager createCalendarManager()
    {
        return new CalendarManagerImpl();
    }

    /**
     *  Factory method for creating GCardPrivate object.
     */
    public static GCardPrivate createCard()
    {
        return new CardImpl();
    }

    /**
     *  Factory method for creating GCardEvent object.
     */
    public static GCardEventPrivate createCardEvent()
    {
        return new CardEventImpl();
    }

    /**
     *  Factory method for creating GCardInvite object.
     */
    public static GCardInvitePrivate createCardInvite()
    {
        return new CardInviteImpl();
    }

    /**
     *  Factory method for creating GCardMember object.
     */
    public static GCardMemberPrivate createCardMember()
    {
        return new CardMemberImpl();
    }

    /**
     *  Factory method for creating GCardMemberDescriptor object.
     */
    public static GCardMemberDescriptorPrivate createCardMemberDescriptor()
    {
        return new CardMemberDescriptorImpl();
    }
    /**
     *  Factory method for creating GCardMemberTicket object.
     */
    public static GCardMemberTicketPrivate createCardMemberTicket()
    {
        return new CardMemberTicketImpl();
    }

    /**
     *  Factory method for creating GCardObject object.
     */
    public static GCardObject createCardObject()
    {
        return new CardObjectImpl();
    }

    /**
     *  Factory method for creating GCardObjectInvite object.
     */
    public static GCardObjectInvite createCardObjectInvite()
    {
        return new CardObjectInviteImpl();
    }

    /**
     *  Factory method for creating GCardObjectInvite object.
     */
    public static GCardObjectInvite createCardObjectInvite(String inviteCode)
    {
        return new CardObjectInviteImpl(inviteCode);
    }

    /**
     *  Factory method for creating GCardObjectPoi object.
     */
    public static GCardObjectPoi createCardObjectPoi()
    {
        return new CardObjectPoiImpl();
    }

    /**
     *  Factory method for creating GCardObjectPoi object from a poi. Returns null if no poi is given.
     */
    public static GCardObjectPoi createCardObjectPoi(GPoi poi)
    {
        if (null == poi)
        {
            return null;
        }
        return new CardObjectPoiImpl(poi);
    }

    /**
     *  Factory method for creating GCardTicketBuilder object.
     */
    public static GCardTicketBuilder createCardTicketBuilder(int starting_ticket_state)
    {
        return new CardTicketBuilderImpl(starting_ticket_state);
    }

    /**
     * Factory method for creating GCardTicketPrivate object.
     */
    public static GCardTicketPrivate createCardTicket(int starting_ticket_state)
    {
        return new CardTicketImpl(starting_ticket_state);
    }

    /**
     *  Factory method for creating GChatMessage object.
     */
    public static GChatMessage createChatMessage()
    {
        return new ChatMessage();
    }

    /**
     *  Factory method for creating GChronoTrigger object.
     */
    public static GChronoTrigger createChronoTrigger(String id, boolean active, GTicket ticket, long interval)
    {
        return new ChronoTrigger(id, active, ticket, interval);
    }

    /**
     * Factory method for creating GConfigPrivate object.
     */
    public static GConfigPrivate createConfig()
    {
        return new ConfigImpl();
    }

    /**
     *  Factory method for creating GContactsManager object.
     */
    public static GContactsManager createContactsManager()
    {
        return new ContactsManagerImpl();
    }

    /**
     *  Factory method for creating GDataRow object.
     */
    public static GDataRow createDataRow(long id, long timestamp, String type, GPrimitive data)
    {
        return new DataRowImpl(id, timestamp, type, data);
    }

    /**
     *  Factory method for creating GDepartureTrigger object.
     */
    public static GDepartureTrigger createDepartureTrigger(String id, boolean active, GTicket ticket, GPlace place, GPrimitive location)
    {
        return new DepartureTrigger(id, active, ticket, place, location);
    }

    /**
     *  Factory method for creating GEtaTrigger object.
     */
    public static GEtaTrigger createEtaTrigger(String id, boolean active, GTicket ticket, long time_ms, int changeBy, GTicket target)
    {
        return new EtaTrigger(id, active, ticket, time_ms, changeBy, target);
    }

    /**
     *  Factory method for creating GEventSink object.
     */
    public static GEventSink createEventSink(String type)
    {
        return new InviteSink(type);
    }

    /**
     *  Factory method for creating an exponential back-off GBackOffPolicy object.
     */
    public static GBackOffPolicy createExponentialBackOff()
    {
        return new BackOffPolicyImpl();
    }

    /**
     *  Factory method for creating GExtensionManager object.
     */
    public static GExtensionManager createExtensionManager()
    {
        return new ExtensionManagerImpl();
    }

    /**
     *  Factory method for creating GGeoTrigger object.
     */
    public static GGeoTrigger createGeoTrigger(String id, boolean active, GTicket ticket, GLatLng location, double radius, int changeBy)
    {
        return new RegionTrigger(id, active, ticket, location, radius, changeBy);
    }

    /**
     *  Factory method for creating GBriroto object.
     */
    public static GBriroto createBriroto(Context context, String baseUrl, String apiKey, String prefix)
    {
        // The application context is used so the holder does not keep an Activity or Service alive
        // for the life of the GBriroto instance.
        GContextHolder contextHolder = HalFactory.createContextHolder(context.getApplicationContext());
        return new BrirotoImpl(contextHolder, baseUrl, apiKey, prefix);
    }
    
    /**
     * Factory method for creating GBriroto object.
     */
    public static GBriroto createBriroto(GContextHolder contextHolder, String baseUrl, String apiKey, String prefix)
    {
        // Uses the supplied holder as is, for callers that already own a GContextHolder or supply
        // their own implementation.
        return new BrirotoImpl(contextHolder, baseUrl, apiKey, prefix);
    }

    /**
     *  Factory method for creating GGroupPrivate object.
     */
    public static GGroupPrivate createGroup()
    {
        return new GroupImpl();
    }

    /**
     * Factory method for creating GGroupMemberPrivate object.
     */
    public static GGroupMemberPrivate createGroupMember(GUser user, GTicket ticket)
    {
        return new GroupMemberImpl(user, ticket);
    }

    /**
     *  Factory method for creating GHandler object.
     */
    public static GHandler createHandler()
    {
        return HalFactory.createHandler();
    }

    /**
     *  Factory method for creating GHealthReport object.
     */
    public static GHealthReport createHealthReport(String name, GPrimitive report)
    {
        return new HealthReport(name, report);
    }

    /**
     *  Factory method for creating GHttpConnection object.
     */
    public static GHttpConnection createHttpConnection()
    {
        return HalFactory.createHttpConnection();
    }

    /**
     *  Factory method for creating a GImagePrivate object.
     */
    public static GImagePrivate createImage(GDrawable drawable)
    {
        // Same as createImage(key, drawable) with a null key.
        return new CachedImage(null, drawable);
    }

    /**
     *  Factory method for creating a GImagePrivate object.
     */
    public static GImagePrivate createImage(String key, GDrawable drawable)
    {
        return new CachedImage(key, drawable);
    }

    /**
     * Factory method for creating an invite
     */
    public static GInvite createInvite(int type, String name, String address)
    {
        return InviteImpl.create(type, address, name);
    }

    /**
     * Factory method for creating an invite
     */
    public static GInvite createInvite(int type, String name, String address, String invite_code)
    {
        return InviteImpl.create(type, address, name, invite_code);
    }

    /**
     * Factory method for creating a JobQueue object.
     */
    public static GJobQueue createJobQueue(GHandler timerHost)
    {
        return new JobQueueImpl(timerHost);
    }

    /**
     * Factory method for creating a local contacts provider.
     */
    public static GContactsProvider createLocalContactsProvider(GBriroto briroto, Context context)
    {
        // Create local provider.
        GContactsProvider localProvider = HalFactory.createLocalContactsProvider(context);
        // Register it in ContentResolver, wrapped in an avatar loader.
        ((GBrirotoPrivate)briroto).getContentResolver().registerProvider(new ContactAvatarLoader(localProvider));
        // Return raw provider.
        return localProvider;
    }

    /**
     * Factory method to create GLocationPrivate object.
     */
    public static GLocationPrivate createLocation(long timestamp, double lat, double lng)
    {
        // Only time and position are known here, so the five remaining float fields are set to NaN
        // rather than 0, which could pass for a real reading.
        return new Location(timestamp, lat, lng, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    /**
     *  Factory method for creating a MemoryCache object.
     */
    public static GMemoryCache createMemoryCache(int max, int evictCheckTime)
    {
        return new MemoryCache(max, evictCheckTime);
    }

    /**
     *  Factory method for creating GCardPrivate object.
     */
    public static GCardPrivate createNewCard(String title, String key)
    {
        return CardImpl.create(title, key);
    }

    /**
     * Factory method for creating GNotificationCenter implementation.  
     */
    public static GNotificationCenter createNotificationCenter(Context context, String subscriptionId)
    {
        // Taken from the application context for the same reason as in createBriroto, since the
        // notification center may outlive the caller's component.
        GContextHolder contextHolder = HalFactory.createContextHolder(context.getApplicationContext());
        return new PushNotificationCenter(contextHolder, subscriptionId);
    }

    /**
     *  Factory method for creating a PersistentChannel object.
     */
    public static PersistentChannel createPersistentChannel(GHandler timerHost)
    {
        return new PersistentChannel(timerHost);
    }

    /**
     * Factory method for creating a GPerson object.
     */
    public static GPerson createPerson(long id, String name, String phone, String email, String photo)
    {
        return new PersonLocal(id, name, phone, email, photo);
    }

    /**
     * Factory method for creating a GPhoneFavorite object.
     */
    public static GPhoneFavorite createPhoneFavorite(String name, String number, int monthlyUseRank)
    {
        return new PhoneFavoriteImpl(name, number, monthlyUseRank);
    }

    /**
     * Factory method for creating an GPickupArrivalDataBuilder object.
     */
    public static GPickupArrivalDataBuilder createPickupArrivalDataBuilder(GPickupArrivalData data)
    {
        return new PickupArrivalDataBuilder(data);
    }

    /**
     * Factory method for creating a GPlace object.
     */
    public static GPlace createPlace(double lat, double lng, String name)
    {
        return new PlaceImpl(lat, lng, name);
    }

    /**
     * Factory method for creating a poi builder.
     */
    public static GPoiBuilder createPoiBuilder()
    {
        // A null base gives a builder that starts empty; the other overload starts from an
        // existing poi.
        return new PoiBuilder(null);
    }

    /**
     * Factory method for creating a poi builder.
     */
    public static GPoiBuilder createPoiBuilder(GPoi basePoi)
    {
        return new PoiBuilder(basePoi);
    }

    /**
     *  Factory method for creating GRegion object.
     */
    public static GRegion createRegion(double lat, double lng, double radius, String desc)
    {
        // The fourth argument is fixed at 0.0; only centre, radius and description come from the
        // caller.
        return new ProximityRegion(lat, lng, radius, 0.0, desc);
    }

    /**
     *  Factory method for creating GRemoteTrigger object.
     */
    public static GRemoteTrigger createRemoteEtaTrigger(String id, long time, boolean allInvites, boolean distributeInvite, GAction etaInviteAction)
    {
        return new RemoteEtaTrigger(id, time, allInvites, distributeInvite, etaInviteAction);
    }

    /**
     *  Factory method for creating a remote GGeoTrigger object.
     */
    public static GGeoTrigger createRemoteGeoTrigger(String id, GLatLng location, double radius, boolean allInvites, boolean distributeInvite, GAction geoInviteAction)
    {
        return new InviteGeoTrigger(id, location, radius, allInvites, distributeInvite, geoInviteAction);
    }

    /**
     *  Factory method for creating GRoutePlanner object.
     */
    public static GRoutePlanner createRoutePlanner(GBriroto briroto)
    {
        return new DefaultRoutePlanner(briroto);
    }

    /**
     *  Factory method for creating a GStorageUnit object.
     */
    public static GStorageUnit createStorage(Context context, String prefix)
    {
        // The holder wraps the application context, so the returned storage does not pin the
        // caller's component.
        GContextHolder contextHolder = HalFactory.createContextHolder(context.getApplicationContext());
        Storage storage = new Storage();
        // The storage is opened before it is returned, so the caller can load and save at once;
        // the two null arguments leave those open parameters unset.
        storage.open(contextHolder, null, null, prefix);
        return storage;
    }

    /**
     *  Factory method for creating a GTicketPrivate object.
     */
    public static GTicketPrivate createTicket(boolean hasGuid)
    {
        return new TicketImpl(hasGuid);
    }

    /**
     *  Factory method for creating GTrackPrivate object.
     */
    public static GTrackPrivate createTrack()
    {
        return new TrackImpl();
    }

    /**
     * Factory method for creating GTrackBuilder object.
     */
    public static GTrackBuilder createTrackBuilder()
    {
        return new TrackBuilderImpl();
    }

    /**
     *  Factory method for creating GUri class.
     */
    public static GUri createUri(String uriString)
    {
        return ParsedUri.parse(uriString);
    }

    /**
     *  Factory method for creating GUserPrivate object.
     */
    public static GUserPrivate createUser()
    {
        return new UserImpl();
    }

    /**
     *  Factory method for creating GUserMessage object.
     */
    public static GUserMessage createUserMessage(GUser user, GDataRow dataRow)
    {
        return new UserMessageImpl(user, dataRow);
    }

    /**
     * Wrapper around UrlGenerator.generateReturnUri().
     */
    public static String generateReturnUri(GBriroto briroto, String baseUrl, GTicket ticket, String returnUrl, String designation)
    {
        return UrlGenerator.generateReturnUri(briroto, baseUrl, ticket, returnUrl, designation);
    }

    /**
     * Helper function that will guess what type of invite based on address
     * @param address
     *      input address to test against
     */
    public static int guessInviteType(String address)
    {
        return InviteImpl.guessType(address);
    }

    /**
     * Convert invite enumeration to corresponding string.
     */
    public static String inviteTypeEnumToString(int type)
    {
        return InviteImpl.typeEnumToString(type);
    }

    /**
     * Convert invite string to enumeration.
     */
    public static int inviteTypeStringToEnum(String type)
    {
        return InviteImpl.typeStringToEnum(type);
    }

    /**
     * Utility method that takes in type and returns true if address is required.
     */
    public static boolean isAddressRequired(int type)
    {
        return InviteImpl.isAddressRequired(type);
    }

    /**
     * Convert ticket enumeration to corresponding string.
     */
    public static String ticketStateEnumToString(int type)
    {
        return TicketImpl.stateEnumToString(type);
    }

    /**
     * Convert ticket string to enumeration.
     */
    public static int ticketStateStringToEnum(String type)
    {
        return TicketImpl.stateStringToEnum(type);
    }

    /**
     * Removes users stored on disk for the given prefix.
     */
    public static void wipeUsers(Context context, String prefix)
    {
        // No directory means nothing is wiped and no error is raised; the call then does nothing.
        GDirectory directory = HalFactory.openDirectory(context, null, true);
        if (null != directory)
        {
            UserManagerImpl.wipeUsers(directory, prefix);
        }
    }
}
