/*
 * Holds a mutable, observable draft of a ticket: its invites, destination, message and duration,
 * plus a state, a source tag and search and shortcut fields used while the draft is edited. The
 * constructors seed the draft from an optional reference ticket, with rules that depend on the
 * state and source. Most setters, and add and remove, call setChanged and notifyObservers so that
 * observers can refresh. The matchesReference checks compare the draft with the reference, and
 * generateTicket turns the draft into a GTicket through BrirotoFactory. A Parcel round trip keeps
 * most fields but drops the reference ticket and the search contacts.
 */
package com.briroto.android.briroto;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.auto.R;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.sendwizard.destination.PlaceBuilder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.intent.IntentHelper;
import com.briroto.android.lib.GTicketPrivate;

import java.util.ArrayList;
import java.util.Observable;

public class TicketBuilder extends Observable implements Parcelable {
    /**
     * Editing modes that applyReference branches on. INCOMING copies invites as read-only, and
     * MODIFY keeps every reference invite and leaves the duration at -1.
     */
    public static final int STATE_INCOMING = 1;
    public static final int STATE_NEW = 2;
    public static final int STATE_SHORTCUT = 3;
    public static final int STATE_NEW_SHORTCUT = 4;
    public static final int STATE_MODIFY = 5;
    public static final int STATE_GROUP = 6;

    /**
     * Milliseconds per minute, so the 30-minute default is 1,800,000 ms and MAX_DURATION is 60,000
     * * 60 * 4 = 14,400,000 ms (four hours).
     */
    private static final int MINUTE_MS = 60 * 1000;

    public static final int DEFAULT_MINIMUM_DURATION_IN_MINUTES = 30;
    public static final int MAX_DURATION = MINUTE_MS * 60 * 4;

    /**
     * Source tags recorded on the generated ticket. getCallbackPackage also treats the source as
     * an app package name whenever IntentHelper accepts it as one.
     */
    public static final String SOURCE_UNKNOWN = "unknown";
    public static final String SOURCE_API = "api";
    public static final String SOURCE_CALENDAR = "cal";
    public static final String SOURCE_CONTACT_ADDRESS = "cta";
    public static final String SOURCE_CONTACT_SMS = "cts";
    public static final String SOURCE_CONTACT_EMAIL = "cte";
    public static final String SOURCE_FAVORITE = "fav";
    public static final String SOURCE_HISTORY = "hst";
    public static final String SOURCE_MAP = "map";
    public static final String SOURCE_NEW = "new";
    public static final String SOURCE_NFC = "nfc";
    public static final String SOURCE_REPLY = "re";
    public static final String SOURCE_REQUEST = "req";
    public static final String SOURCE_SHORTCUT = "shortcut";

    public static final String SOURCE_INTENT = "int";
    public static final String SOURCE_URL = "url";
    public static final String SOURCE_FAVORITE_VR = "fav_vr";
    public static final String SOURCE_NEW_VR = "new_vr";

    /**
     * Stays null until the first add. add keeps it free of entries that isBasicallyTheSameAs
     * considers equal.
     */
    public ArrayList<InviteBuilder> invites;
    private PlaceBuilder destination;
    private String message;
    /**
     * The value -1 means the duration is unchanged from the reference, and
     * durationMatchesReference relies on that.
     */
    private long duration = -1;
    private int state;
    private String source;
    private GTicket referenceTicket;
    private String searchText;
    private GArray<GContact> searchContacts;
    private String groupName;
    private String shortcutName;
    private boolean addToHomeScreen = false;
    private long configFlags;

    public static final Parcelable.Creator<TicketBuilder> CREATOR =
            new Parcelable.Creator<TicketBuilder>() {
                public TicketBuilder createFromParcel(Parcel in) {
                    return new TicketBuilder(in);
                }

                public TicketBuilder[] newArray(int size) {
                    return new TicketBuilder[size];
                }
            };

    public TicketBuilder() {
        this(null, TicketBuilder.STATE_NEW, SOURCE_UNKNOWN);
    }

    public TicketBuilder(int state, String source) {
        this(null, state, source);
    }

    /**
     * state and source must be assigned before applyReference, because it branches on both and
     * reads source in the default case.
     */
    public TicketBuilder(GTicket ticket, int state, String source) {
        this.state = state;
        this.source = source;
        referenceTicket = ticket;
        applyReference();
    }

    private String getCallbackPackage() {
        return IntentHelper.isValidPackageName(source) ? source : null;
    }

    /**
     * Invites are read-only only for INCOMING. INCOMING and MODIFY keep every reference invite,
     * and the other states keep only those that can be sent to or are create-only. The destination
     * and message come from the reference only when the draft has none yet.
     */
    private void applyReference() {
        if (referenceTicket != null) {
            final boolean shouldBeReadonly = (STATE_INCOMING == state);
            final boolean didntPickFriend = (STATE_MODIFY == state);
            for (GInvite invite : Helpers.emptyIfNull(referenceTicket.getInvites())) {
                final InviteBuilder builder = new InviteBuilder(!shouldBeReadonly, invite, didntPickFriend);
                if (shouldBeReadonly || didntPickFriend || builder.canSendTo() || builder.isCreateOnly()) {
                    add(builder);
                }
            }
            GPlace place = referenceTicket.getDestination();
            if (null != place && place.hasLocation() && destination == null) {
                destination = new PlaceBuilder(place);
            }
            String refMessage = referenceTicket.getMessage();
            if (!TextUtils.isEmpty(refMessage) && TextUtils.isEmpty(message)) {
                message = refMessage;
            }
        }

        switch (state) {
            case STATE_MODIFY:
                duration = -1;
                break;

            case STATE_INCOMING:
                // Requires a reference ticket. The reference span is clamped between 30 minutes
                // and four hours: a 10-minute span (600,000 ms) becomes 1,800,000, and a 6-hour
                // span (21,600,000 ms) becomes 14,400,000.
                duration = Math.max(Math.min((int) (referenceTicket.getExpireTime() - referenceTicket.getStartTime()), MAX_DURATION), DEFAULT_MINIMUM_DURATION_IN_MINUTES * MINUTE_MS);
                break;

            // A shortcut reference must be a GTicketPrivate. An empty or missing name falls back
            // to a localized default title.
            case STATE_SHORTCUT: {
                duration = referenceTicket != null ? referenceTicket.getDuration() : DEFAULT_MINIMUM_DURATION_IN_MINUTES * MINUTE_MS;
                if (null != referenceTicket) {
                    shortcutName = ((GTicketPrivate) referenceTicket).getName();
                }
                if (null == shortcutName || shortcutName.isEmpty()) {
                    shortcutName = Auto.get().getString(R.string.briroto_configurator_title_send);
                }
            }
            break;

            default: {
                // Needs a non-null source. Only a reference that came from a shortcut, matched
                // case-insensitively, passes its duration through, and everything else gets the
                // 30-minute default.
                if (source.equalsIgnoreCase(SOURCE_SHORTCUT) && referenceTicket != null) {
                    duration = referenceTicket.getDuration();
                } else {
                    duration = DEFAULT_MINIMUM_DURATION_IN_MINUTES * MINUTE_MS;
                }
            }
            break;
        }
    }

    /**
     * Called only from add, after invites has been created, so the loop never sees a null list.
     */
    private boolean hasSameInvite(InviteBuilder builder) {
        for(InviteBuilder existing : invites) {
            if(existing.isBasicallyTheSameAs(builder))
                return true;
        }

        return false;
    }

    /**
     * Observers are notified only when the builder was actually appended, so a duplicate add is
     * silent.
     */
    public void add(InviteBuilder builder) {
        if (invites == null)
            invites = new ArrayList<>();

        if(!hasSameInvite(builder)) {
            invites.add(builder);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * A null invites list is left null. shortcutName, addToHomeScreen and configFlags are left
     * untouched.
     */
    public void clear() {
        if (invites != null)
            invites.clear();
        destination = null;
        message = null;
        duration = -1;
        state = STATE_NEW;
        referenceTicket = null;
        source = null;
        searchText = null;
        searchContacts = null;
        groupName = null;
    }

    /**
     * Requires a non-null reference ticket. The result is true when neither side has a location.
     * When both have one, latitude and longitude must be exactly equal and the names equal, with
     * nulls compared by safeEquals.
     */
    public boolean destinationMatchesReference() {
        boolean hasDestinationFromTicket = referenceTicket.getDestination() != null && referenceTicket.getDestination().hasLocation();
        boolean hasDestinationFromBuilder = destination != null && destination.isValidLocation();
        if (!hasDestinationFromTicket && hasDestinationFromBuilder) {
            return false;
        }

        if (hasDestinationFromTicket && !hasDestinationFromBuilder) {
            return false;
        }

        if (!hasDestinationFromTicket || !hasDestinationFromBuilder) {
            return true; //they both don't have it
        }

        return referenceTicket.getDestination().getLatitude() == destination.getLatitude()
                && referenceTicket.getDestination().getLongitude() == destination.getLongitude()
                && Helpers.safeEquals(referenceTicket.getDestination().getName(), destination.getName());
    }

    /**
     * Any call to setDurationMs counts as a change, even one that sets the same value as the
     * reference, because only the -1 sentinel matches.
     */
    public boolean durationMatchesReference() {
        return (-1 == duration);
    }

    public Drawable getCallbackIcon() {
        return IntentHelper.getApplicationIcon(getCallbackPackage());
    }

    public String getCallbackName() {
        return IntentHelper.getApplicationName(getCallbackPackage());
    }

    public long getConfigFlags() {
        return configFlags;
    }

    public PlaceBuilder getDestination() {
        return destination;
    }

    /**
     * An active reference ticket reports its remaining time against Briroto time, floored at 0,
     * rather than the stored duration. The int cast truncates very long remaining times.
     */
    public long getDurationMs() {
        if (null != referenceTicket && 0 != referenceTicket.getExpireTime()) {
            return Math.max((int) (referenceTicket.getExpireTime() - RpcDatastore.instance().getBrirotoTime()), 0);
        }

        return duration;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Joins display names with ", ", so two invites give "A, B", and no invites give an empty
     * string.
     */
    public String getInviteNames() {
        StringBuilder builder = new StringBuilder();
        for (InviteBuilder next : Helpers.emptyIfNull(invites)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(next.getDisplayName(true));
        }

        return builder.toString();
    }

    public ArrayList<InviteBuilder> getInvites() {
        return invites;
    }

    public String getMessage() {
        return message;
    }

    public GTicket getReferenceTicket() {
        return referenceTicket;
    }

    public GArray<GContact> getSearchContacts() {
        return searchContacts;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public String getSource() {
        return source;
    }

    public int getState() {
        return state;
    }

    /**
     * True when every invite is marked cannot-remove, which holds for references copied in
     * INCOMING or MODIFY mode. An empty or null list also returns true.
     */
    public boolean invitesMatchReference() {
        for (InviteBuilder next : Helpers.emptyIfNull(invites)) {
            if (!next.isCannotRemove()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike invitesMatchReference, an empty or null list returns false here.
     */
    public boolean isCreateOnly() {
        if (invites == null || invites.isEmpty()) {
            return false;
        }
        for (InviteBuilder next : invites) {
            if (!next.isCreateOnly()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The null check runs first, and the && short-circuit keeps destinationMatchesReference from
     * running without a reference.
     */
    public boolean matchesReference() {
        return referenceTicket != null && destinationMatchesReference()
                && messageMatchesReference() && invitesMatchReference()
                && durationMatchesReference();
    }

    public boolean messageMatchesReference() {
        return referenceTicket != null && Helpers.safeEquals(referenceTicket.getMessage(), message);
    }

    /**
     * Observers are notified whenever the list exists and the builder is removable, even if it was
     * not in the list. Only the return value tells whether anything was removed.
     */
    public boolean remove(InviteBuilder builder) {
        boolean ret = false;
        if (invites != null && !builder.isCannotRemove()) {
            ret = invites.remove(builder);
            setChanged();
            notifyObservers();
        }

        return ret;
    }

    public void setAddToHomeScreen(boolean addToHomeScreen) {
        this.addToHomeScreen = addToHomeScreen;
        setChanged();
        notifyObservers();
    }

    /**
     * Unlike the other setters, this one does not notify observers.
     */
    public void setConfigFlags(long flags) {
        configFlags = flags;
    }

    public void setDestination(PlaceBuilder place) {
        destination = place;
        setChanged();
        notifyObservers();
    }

    public void setDurationMs(int durationMs) {
        duration = durationMs;
        setChanged();
        notifyObservers();
    }

    /**
     * The name is stored in the form BrirotoHelpers.forceGroupName returns, not necessarily as
     * given.
     */
    public void setGroupName(String name) {
        groupName = BrirotoHelpers.forceGroupName(name);
        setChanged();
        notifyObservers();
    }

    public void setMessage(String message) {
        this.message = message;
        setChanged();
        notifyObservers();
    }

    public void setSearchContacts(GArray<GContact> searchContacts) {
        this.searchContacts = searchContacts;
        setChanged();
        notifyObservers();
    }

    public void setSearchText(String text) {
        searchText = text;
        setChanged();
        notifyObservers();
    }

    public void setShortcutName(String name) {
        shortcutName = name;
        setChanged();
        notifyObservers();
    }

    public void setSource(String source) {
        this.source = source;
        setChanged();
        notifyObservers();
    }

    public void setState(int state) {
        this.state = state;
        setChanged();
        notifyObservers();
    }

    public boolean shouldAddToHomeScreen() {
        return addToHomeScreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. The reference is written
     * only as its id, and searchContacts is not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(state);
        out.writeString(source);
        out.writeString(message);
        out.writeLong(duration);
        out.writeParcelable(destination, 0);
        out.writeString(groupName);
        out.writeString(shortcutName);
        out.writeByte((byte) (addToHomeScreen ? 1 : 0));
        out.writeString(referenceTicket != null ? referenceTicket.getId() : null);
        out.writeString(searchText);
        out.writeLong(configFlags);
        out.writeTypedList(invites);
    }

    /**
     * After restore, invites is always a non-null list and referenceTicket is null. As a result
     * matchesReference returns false and getDurationMs returns the stored duration.
     */
    public TicketBuilder(Parcel in) {
        state = in.readInt();
        source = in.readString();
        message = in.readString();
        duration = in.readLong();
        destination = in.readParcelable(PlaceBuilder.class.getClassLoader());
        groupName  = in.readString();
        shortcutName  = in.readString();
        addToHomeScreen  = (1 == in.readByte());
        // The reference ticket id is written but not restored.
        in.readString();
        searchText = in.readString();
        configFlags = in.readLong();
        invites = new ArrayList<>();
        in.readTypedList(invites, InviteBuilder.CREATOR);
    }

    /**
     * The factory result is cast to GTicketPrivate so that the source and name can be set. A
     * reference ticket's name takes priority over shortcutName, even when that name is null.
     */
    public GTicket generateTicket() {
        GTicketPrivate ticket = (GTicketPrivate) BrirotoFactory.createTicket(
                duration,
                message,
                destination != null ? destination.toPlace() : null);
        // An empty or null source is skipped, leaving whatever source the factory set.
        if (!TextUtils.isEmpty(source)) {
            ticket.setSource(source);
        }
        if(referenceTicket != null) {
            ticket.setName(((GTicketPrivate)referenceTicket).getName());
        } else if(!TextUtils.isEmpty(shortcutName)) {
            ticket.setName(shortcutName);
        }

        // Invites whose toInvite returns null are skipped, so the ticket can have fewer invites
        // than the draft.
        for (InviteBuilder next : Helpers.emptyIfNull(invites)) {
            GInvite invite = next.toInvite();
            if (invite != null) {
                ticket.addInvite(invite);
            }
        }

        return ticket;
    }
}
