/*
 * Turns one ticket object from a streaming JSON parse into a TicketImpl, a UserImpl and lists of
 * rows and invites, and leaves the results in public fields. It reads the ticket's own scalar
 * pairs itself. For each array or object nested directly inside, it uses the key that opened it to
 * push a child handler: PropertyHandler, InviteHandler, TrackHandler, InvitesHandler or
 * TicketInviteHandler. Each child writes into this handler's fields and pops itself when its
 * container closes, which hands events back here. The key field is shared state: startPair sets it
 * before each value, so it must still hold the opening key when startArray or startObject runs.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Streaming JSON handler for one ticket object; it fills ticket, user, invites and property lists
 * and pops itself when the object at its own level closes. Listed invites ("invites") are
 * buffered and attached only after the object ends, so they are complete when added; maxTime is
 * the newest view or creation time among them.
 */
public class TicketHandler extends BaseResponseHandler
{
    /**
     * True when the latest property array was opened by "properties", and false when it was opened
     * by "data".
     */
    public boolean hasProperties;
    /**
     * Rows whose value type is not 64; each one is also applied to the ticket through
     * setPropertyData.
     */
    public GVector<GDataRow> properties;
    public GUserPrivate user;
    public GTicketPrivate ticket;
    /**
     * Recipients that had no "type" pair; typed recipients go straight onto the ticket instead.
     */
    public GVector<GInvite> invites;
    /**
     * Rows whose value type is 64; these only set the change flags below.
     */
    public GVector<GDataRow> data;
    public GTicketPrivate reply;
    public String reference;
    /**
     * The change flags are set only by data rows with a point id of 0.
     */
    public boolean messageChanged;
    public boolean destinationChanged;
    public boolean etaChanged;
    public boolean routeChanged;
    public boolean travelModeChanged;
    public boolean appChanged;
    public long maxTime;
    /**
     * Filled by InvitesHandler and emptied when the ticket object ends.
     */
    private GVector<GInvitePrivate> listedInvites;

    /**
     * Reads an array of row objects, each made of "t", "pid", "n" and "v" pairs, checking level 1
     * for the array and level 2 for each row. Each row is applied when its object closes, so the
     * order of its pairs does not matter.
     */
    public static class PropertyHandler extends BaseResponseHandler {
        private TicketHandler ticketHandler;
        protected String propertyName;
        protected long time;
        protected long pointId;
        private JsonSerializer.PrimitiveBuilder valueParser;

        public PropertyHandler() {}

        public PropertyHandler(GJsonHandlerStack handlerStack, TicketHandler handler) {
            this.handlerStack = handlerStack;
            ticketHandler = handler;
        }

        /**
         * For a non-data row with a point id of 0, the named field updates the ticket or the user.
         * For example, n "eta" with v {eta: 300, eta_ts: 0} and t 1000 calls setEta(1000, 300).
         */
        public void applyProperty(GPrimitive value) {
            if (null == value) {
                return;
            }

            DataRowImpl property = new DataRowImpl(time, pointId, propertyName, value);
            boolean isData = (64 == value.type()) ? true : false;

            if (isData) {
                ticketHandler.data.addElement(property);
            } else {
                // Add to list of all properties
                ticketHandler.properties.addElement(property);

                // Also apply to ticket
                ticketHandler.ticket.setPropertyData(property);
            }

            // Anything associated with a point-id doesn't update the ticket itself
            if (0L != pointId) {
                // Rows tied to a point stay in the lists, but they update neither the flags nor
                // the ticket fields.
                return;
            }

            if (isData) {
                if (propertyName.equals("message")) {
                    ticketHandler.messageChanged = true;
                } else if (propertyName.equals("destination")) {
                    ticketHandler.destinationChanged = true;
                } else if (propertyName.equals("app")) {
                    ticketHandler.appChanged = true;
                } else if (propertyName.equals("eta")) {
                    ticketHandler.etaChanged = true;
                } else if (propertyName.equals("route")) {
                    ticketHandler.routeChanged = true;
                } else if (propertyName.equals("travel_mode")) {
                    ticketHandler.travelModeChanged = true;
                }
            }
            else {
                if (propertyName.equals("end_time")) {
                    long timeInMS = value.getLong();
                    ticketHandler.ticket.setExpireTime(timeInMS, true);
                } else if (propertyName.equals("message")) {
                    String message = value.getString();
                    ticketHandler.ticket.setMessage(message);
                } else if (propertyName.equals("destination")) {
                    double lat = value.getDouble(Helpers.staticString("lat"));
                    double lng = value.getDouble(Helpers.staticString("lng"));
                    String name = value.getString(Helpers.staticString("name"));
                    PlaceImpl dest = new PlaceImpl(lat, lng, name);
                    ticketHandler.ticket.setDestination(dest);
                } else if (propertyName.equals("app")) {
                    String id = value.getString(Helpers.staticString("id"));
                    String name = value.getString(Helpers.staticString("name"));
                    String iconUrl = value.getString(Helpers.staticString("icon"));
                    AppProfileImpl app = new AppProfileImpl(id, name, iconUrl);
                    ticketHandler.ticket.setOwner(app);
                } else if (propertyName.equals("eta")) {
                    long eta = value.getLong(Helpers.staticString("eta"));
                    long eta_ts = value.getLong(Helpers.staticString("eta_ts"));
                    // When eta_ts is missing or zero, the row's own "t" is used as the eta
                    // timestamp.
                    ticketHandler.ticket.setEta((0L == eta_ts) ? time : eta_ts, eta);
                } else if (propertyName.equals("route")) {
                    int source = (int) value.getLong(Helpers.staticString("src"));
                    int distance = (int) value.getLong(Helpers.staticString("distance"));
                    GTrackPrivate track = (GTrackPrivate)(TrackDecoder.decode(value.getString(Helpers.staticString("points"))));
                    if (null != track) {
                        track.setSource(source);
                        track.setDistance(distance);
                    }
                    // setRoute is called even when decoding yields null, so the route is replaced
                    // in either case.
                    ticketHandler.ticket.setRoute(track);
                }
                else if (propertyName.equals("travel_mode")) {
                    int type = TravelMode.parseType(value.getString(Helpers.staticString("type")));
                    GPrimitive settings = value.get(Helpers.staticString("settings"));
                    ticketHandler.ticket.setTravelMode(new TravelMode(type, settings));
                }
                else if (propertyName.equals("start_time")) {
                    long startTimeInMS = value.getLong();
                    ticketHandler.ticket.setStartTime(startTimeInMS);
                }
                else if (propertyName.equals("completed")) {
                    ticketHandler.ticket.setCompleted();
                }
                else if (propertyName.equals("name")) {
                    // The rows "name", "avatar" and "owner" update the ticket's user rather than
                    // the ticket itself.
                    ticketHandler.user.setNicknameCore(value.getString());
                }
                else if (propertyName.equals("avatar")) {
                    // This assumes the user already has an avatar image object to update.
                    GImagePrivate image = (GImagePrivate)ticketHandler.user.getAvatar();
                    image.setUrl(value.getString());
                }
                else if (propertyName.equals("owner")) {
                    ticketHandler.user.setId(value.getString());
                }
            }
        }

        @Override
        public boolean endArray(int level) {
            if (1 == level) {
                handlerStack.popHandler();
            }

            return true;
        }

        @Override
        public boolean endObject(int level) {
            if (2 == level) {
                // A row with no "v" pair builds no value, so nothing is applied for it.
                if (valueParser != null) {
                    GPrimitive value = valueParser.getResult();

                    applyProperty(value);

                    // Clearing the builder keeps the next row from applying this value again.
                    valueParser = null;
                }
            }

            return true;
        }

        @Override
        public boolean primitive(int level, GJsonPrimitive primitive) {
            if (2 == level) {
                if (key.equals("t")) {
                    // time and propertyName are not reset between rows, so a row without "t" or
                    // "n" reuses the previous row's value; only pointId goes back to 0.
                    time = primitive.getLong();
                } else if (key.equals("pid")) {
                    pointId = primitive.getLong();
                } else if (key.equals("n")) {
                    propertyName = primitive.ownString(true);
                }
            }

            return true;
        }

        @Override
        public boolean startObject(int level) {
            if (2 == level) {
                // Default pointId is 0
                pointId = 0;
            }

            return true;
        }

        @Override
        public boolean startPair(int level, String key) {
            this.key = key;

            if (2 == level) {
                if (key.equals("v")) {
                    // Build the value and apply it once its enclosing object ends
                    valueParser = new JsonSerializer.PrimitiveBuilder(handlerStack, level);
                    handlerStack.pushHandler(valueParser);
                }
            }

            return true;
        }
    }

    /**
     * Turns each object in a recipients array into an invite. level is the array's own level, so
     * the invite objects sit at level + 1.
     */
    private static class InviteHandler extends JsonHandlerBasic
    {
        private GJsonHandlerStack handlerStack;
        private String currentKey;
        private GInvitePrivate invite;
        private boolean typeSet;
        private TicketHandler ticketHandler;
        private int level;

        public InviteHandler(GJsonHandlerStack handlerStack, int level, TicketHandler handler)
        {
            this.handlerStack = handlerStack;
            this.level = level;
            this.ticketHandler = handler;
        }

        @Override
        public boolean endArray(int level)
        {
            if (this.level == level) {
                handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean endObject(int level)
        {
            if (this.level + 1 == level) {
                if (typeSet) {
                    // A recipient with an explicit type is attached to the ticket directly; one
                    // without it is kept in the invites list.
                    ticketHandler.ticket.addInviteCore(invite);
                } else {
                    ticketHandler.invites.addElement(invite);
                }
                invite = null;
            }
            return true;
        }

        @Override
        public boolean primitive(int level, GJsonPrimitive primitive)
        {
            if (this.level + 1 == level) {

                if (currentKey.equals("id"))
                {
                    long id = primitive.getLong();
                    // The numeric id is stored as its decimal string, which becomes the invite
                    // code.
                    invite.setCode(Helpers.toString(id));
                }
                else if (currentKey.equals("type"))
                {
                    String type = primitive.getString(true);
                    invite.setType(InviteImpl.typeStringToEnum(type));
                    typeSet = true;
                }
                else if (currentKey.equals("subtype"))
                {
                    invite.setSubtype(primitive.ownString(false));
                }
                else if (currentKey.equals("name"))
                {
                    invite.setName(primitive.ownString(false));
                }
                else if (currentKey.equals("address"))
                {
                    invite.setAddress(primitive.ownString(false));
                }
            }
            return true;
        }

        @Override
        public boolean startObject(int level)
        {
            if (this.level + 1 == level) {
                // Every recipient object starts with a new invite and a cleared type flag.
                invite = new InviteImpl();
                typeSet = false;
            }
            return true;
        }

        @Override
        public boolean startPair(int level, String key)
        {
            // The key is recorded at every level, but it is only used for pairs at level + 1.
            currentKey = key;
            return true;
        }
    }

    /**
     * Decodes a "location" array of arrays, where each inner array is one record of up to eight
     * integers. Values are deltas: each one is added to the running sum for the same column from
     * the previous record. For example, a second column of 45000000 followed by a delta of 10
     * gives 45000010, which is scaled to 45.00001.
     */
    private static class TrackHandler extends JsonHandlerBasic
    {
        private GJsonHandlerStack handlerStack;
        private GTrackPrivate track;
        private TicketHandler ticketHandler;
        private long[] values;
        private long[] lastValues;
        private int level;
        private int index;

        public TrackHandler(GJsonHandlerStack handlerStack, int level, TicketHandler handler)
        {
            values = new long[8];
            lastValues = new long[8];
            this.handlerStack = handlerStack;
            this.level = level;
            this.ticketHandler = handler;
            this.track = (GTrackPrivate)handler.ticket.getTrack();

            index = 0;

            // Running sums start at zero, so the first record's values are absolute.
            for (int i = 0; i < 8; ++i) {
                lastValues[i] = 0;
            }
        }

        @Override
        public boolean endArray(int level)
        {
            if (this.level + 1 == level) {
                // Columns that the record does not supply are filled with the 268435455 marker.
                // The running sums for those columns are left untouched.
                while (index < 8) {
                    values[index++] = 268435455;
                }

                GTrackPrivate track = this.track;
                Location location;
                // Columns 1 and 2 are divided by 1e6 and column 3 by 100; a marked column 3 or any
                // marked column from 3 to 7 becomes NaN.
                location = new Location(values[0], values[1] / 1e6, values[2] / 1e6, (values[3] == 268435455)? Float.NaN: values[3] / 100.0f, (values[4] == 268435455)? Float.NaN: values[4], (values[5] == 268435455)? Float.NaN: values[5], (values[6] == 268435455)? Float.NaN: values[6], (values[7] == 268435455)? Float.NaN: values[7]);
                track.addCore(location);
            } else if (this.level == level) {
                // The closing of the outer array at the handler's own level ends the track and
                // pops the handler.
                handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean primitive(int level, GJsonPrimitive primitive)
        {
            // A primitive of type 5 stores the marker and resets that column's running sum to
            // zero, so the next value in that column is read as absolute.
            if (5 == primitive.getType()) {
                values[index] = 268435455;
                lastValues[index] = 0;
                index++;
            }
            else {
                long lSum = lastValues[index] + primitive.getLong();
                values[index] = lSum;
                lastValues[index] = lSum;
                index++;
            }
            return true;
        }

        @Override
        public boolean startArray(int level)
        {
            // Each array, the outer one included, restarts filling at column 0.
            index = 0;
            return true;
        }
    }

    /**
     * level is the depth of the ticket object's own pairs. The ticket starts out marked as mine,
     * and "sibling" can change that.
     */
    public TicketHandler(GJsonHandlerStack handlerStack, int level)
    {
        this.handlerStack = handlerStack;
        this.level = level;
        user = new UserImpl();
        ticket = new TicketImpl(true);
        hasProperties = false;
        messageChanged = false;
        destinationChanged = false;
        appChanged = false;
        etaChanged = false;
        travelModeChanged = false;
        properties = new GVector<GDataRow>();
        data = new GVector<GDataRow>();
        invites = new GVector<GInvite>();
        maxTime = 0;
        listedInvites = new GVector<GInvitePrivate>();
    }

    /**
     * Handler for a ticket object that starts at level 1 of the stack it is pushed on, for a ticket
     * that is not the user's own unless "sibling" says otherwise.
     */
    public TicketHandler(GJsonHandlerStack handlerStack)
    {
        this(handlerStack, 1);
        // Only the ticket is replaced; every other field set up by the delegated constructor is
        // kept.
        ticket = new TicketImpl(false);
    }

    @Override
    public boolean endObject(int level)
    {
        if (level == this.level) {
            // Track the latest update time and attach each listed invite to the ticket
            int count = listedInvites.size();
            for (int i = 0; i < count; i++) {
                GInvitePrivate invite = listedInvites.elementAt(i);
                // The created time is checked only when the last view time does not raise
                // maxTime; e.g. view 5, created 9, max 7 yields 9.
                long update = invite.getLastViewTime();
                if (update > maxTime) {
                    maxTime = update;
                } else {
                    update = invite.getCreatedTime();
                    if (update > maxTime) {
                        maxTime = update;
                    }
                }
                InviteUtils.updateInvite(null, invite, invite);
                ticket.addInviteCore(invite);
            }
            // Emptying the buffer keeps the invites from being attached twice if the object end is
            // seen again.
            listedInvites.removeAllElements();
            handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive primitive)
    {
        // Only the ticket's own pairs are read here; nested values belong to the child handlers.
        if (this.level == level) {
            if (key.equals("next")) {
                long next = primitive.getLong();
                ticket.setNext(next);
            }
            else if (key.equals("reference")) {
                reference = primitive.ownString(true);
            }
            else if (key.equals("id")) {
                ticket.setId(primitive.ownString(true));
            }
            else if (key.equals("sibling")) {
                // The flag is inverted: sibling true marks the ticket as not mine.
                ticket.setMine(!primitive.getBool());
            }
            else if (key.equals("start_time")) {
                ticket.setStartTime(primitive.getLong());
            }
            else if (key.equals("end_time")) {
                ticket.setExpireTime(primitive.getLong(), true);
            }
        }
        return true;
    }

    @Override
    public boolean startArray(int level)
    {
        // Arrays directly inside the ticket object are one level below it; child handlers are
        // chosen by the key that opened them.
        if (this.level + 1 == level) {
            boolean isProperties = key.equals("properties");
            if (isProperties || key.equals("data")) {
                hasProperties = isProperties;
                // PropertyHandler and InvitesHandler are pushed with a second argument of 1, and
                // PropertyHandler checks levels 1 and 2. InviteHandler and TrackHandler instead
                // receive this array's level and compare against it.
                handlerStack.pushHandler(new PropertyHandler(handlerStack, Helpers.wrapThis(this)), 1);
            } else if (key.equals("recipients")) {
                handlerStack.pushHandler(new InviteHandler(handlerStack, level, Helpers.wrapThis(this)));
            } else if (key.equals("location")) {
                handlerStack.pushHandler(new TrackHandler(handlerStack, level, Helpers.wrapThis(this)));
            } else if (key.equals("invites")) {
                handlerStack.pushHandler(new InvitesHandler(handlerStack, listedInvites), 1);
            }
        }

        return true;
    }

    @Override
    public boolean startObject(int level)
    {
        if (this.level + 1 == level) {
            // A reply gets its own ticket, which is kept in reply and not merged into this ticket.
            if (key.equals("reply")) {
                reply = new TicketImpl(false);
                handlerStack.pushHandler(new TicketInviteHandler(handlerStack, reply), 1);
            }
        }
        return true;
    }

    @Override
    public boolean startPair(int level, String key)
    {
        this.key = key;
        return true;
    }

    private int level;
}
