/*
 * Holds one invite's fields, converts type numbers to and from the names in typeNames, and guesses
 * a type from a bare address. create fills a missing type with guessType before building the
 * instance. encode and decode write and read the scalar fields as a primitive keyed by name, and
 * clone round-trips through them before copying the object references they skip. A client-side
 * send moves the state to sending and then to succeeded or failed, and reports to the server
 * through the ticket protocol only when the invite has a code and the instance is started.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * An invite of a ticket: who it goes to (type and address), how it is sent and how it is viewed.
 */
class InviteImpl implements GInvitePrivate
{
    // Invite states (BrirotoConstants.INVITE_STATE_*)
    private static final int STATE_CLIENTSENDING = 2;
    private static final int STATE_SUCCEEDED = 4;
    private static final int STATE_FAILED_TO_SEND = 8;

    public InviteImpl()
    {
        // Invites are visible unless a decoded record says otherwise or setVisible turns
        // visibility off.
        _visible = true;
    }

    public InviteImpl(int type, String code, String name, String address)
    {
        this();
        _type = type;
        _code = code;
        _name = name;
        _address = address;
    }

    public static GInvite create(int type, String address, String name)
    {
        return create(type, address, name, null);
    }

    public static GInvite create(int type, String address, String name, String inviteCode)
    {
        // A missing type is guessed from the address.
        if (0 == type)
        {
            type = guessType(address);
        }
        // The invite code goes through TicketCode.cleanupInviteCode, including the null passed in
        // by the three-argument overload.
        return new InviteImpl(type, TicketCode.cleanupInviteCode(inviteCode), name, address);
    }

    private static String[] typeNames()
    {
        // The array index is the type number, so this order must match every numeric type used
        // elsewhere, such as the cases in isAddressRequired and InviteUtils.isServerSendType.
        return new String[] { Helpers.staticString("unknown"), Helpers.staticString("account"),
            Helpers.staticString("email"), Helpers.staticString("sms"), Helpers.staticString("twitter"),
            Helpers.staticString("facebook"), Helpers.staticString("link"), Helpers.staticString("group"),
            Helpers.staticString("share"), Helpers.staticString("clipboard"), Helpers.staticString("evernote"),
            Helpers.staticString("app") };
    }

    public static String typeEnumToString(int type)
    {
        String[] names = typeNames();
        // Zero, negative and too-large numbers all fall back to "unknown"; for example both 12 and
        // -1 give names[0].
        return ((type > 0) && (type < names.length)) ? names[type] : names[0];
    }

    public static int typeStringToEnum(String type)
    {
        String[] names = typeNames();
        // The search starts at 1, so "unknown", any unmatched name and null all give 0; matching
        // ignores case, so "Email" gives 2.
        for (int ii = 1; ii < names.length; ++ii)
        {
            if (names[ii].equalsIgnoreCase(type))
            {
                return ii;
            }
        }
        return 0;
    }

    /**
     * "@name" is a twitter handle, "!name" a group, anything else with '@' an email address, and
     * 7 to 15 digits (with +, spaces, dots, dashes or brackets) a phone number.
     */
    public static int guessType(String address)
    {
        // Surrounding spaces are trimmed first, so " @bob " still counts as a handle.
        String value = Helpers.safeTrim(address);
        if (Helpers.isEmpty(value))
        {
            return 0;
        }
        if (value.startsWith("@"))
        {
            // A lone marker with no name after it is not taken as an address.
            return (value.length() > 1) ? 4 : 0;
        }
        if (value.startsWith("!"))
        {
            return (value.length() > 1) ? 7 : 0;
        }
        int at = value.indexOf('@');
        if (at > 0)
        {
            return (value.indexOf('.', at) > at + 1) ? 2 : 0;
        }
        // Digits are counted wherever they appear; a '+' is allowed only at index 0, and any
        // character outside "+ .-()" rejects the address.
        int digits = 0;
        for (int ii = 0; ii < value.length(); ++ii)
        {
            char c = value.charAt(ii);
            if ((c >= '0') && (c <= '9'))
            {
                ++digits;
            }
            else if (("+ .-()".indexOf(c) < 0) || ((c == '+') && (ii != 0)))
            {
                return 0;
            }
        }
        // "+1 (555) 123-4567" has 11 digits and gives 3 (sms); "555-1234" has 7 and also
        // qualifies, while 6 or 16 digits give 0.
        return ((digits >= 7) && (digits <= 15)) ? 3 : 0;
    }

    /**
     * Invites sent to a person need an address; links, shares, clipboard, evernote and app
     * invites do not.
     */
    public static boolean isAddressRequired(int type)
    {
        switch (type)
        {
            // By the indexes in typeNames these are account, email, sms, twitter, facebook and
            // group.
            case 1: case 2: case 3: case 4: case 5: case 7:
                return true;
            default:
                return false;
        }
    }

    //
    // GInvite
    //

    @Override public int getType() { return _type; }
    @Override public void setType(int type) { _type = type; }
    @Override public String getSubtype() { return _subtype; }
    @Override public void setSubtype(String subtype) { _subtype = subtype; }
    @Override public String getName() { return _name; }
    @Override public void setName(String name) { _name = name; }
    @Override public String getAddress() { return _address; }
    @Override public void setAddress(String address) { _address = address; }
    @Override public String getCode() { return _code; }
    @Override public void setCode(String code) { _code = code; }
    @Override public String getUrl() { return _url; }
    @Override public void setUrl(String url) { _url = url; }
    @Override public String getText() { return _text; }
    @Override public void setText(String text) { _text = text; }
    @Override public int getState() { return _state; }
    @Override public void setState(int state) { _state = state; }
    @Override public long getCreatedTime() { return _createdTime; }
    @Override public void setCreatedTime(long time) { _createdTime = time; }
    @Override public String getBrand() { return _brand; }
    @Override public void setBrand(String brand) { _brand = brand; }
    @Override public String getReference() { return _reference; }
    @Override public void setReference(String reference) { _reference = reference; }
    @Override public int getViewers() { return _viewers; }
    @Override public void setViewers(int viewers) { _viewers = viewers; }
    @Override public int getViewing() { return _viewing; }
    @Override public void setViewing(int viewing) { _viewing = viewing; }
    @Override public long getLastViewTime() { return _lastViewTime; }
    @Override public void setLastViewTime(long time) { _lastViewTime = time; }
    @Override public boolean isVisible() { return _visible; }
    @Override public boolean isCreateOnly() { return _createOnly; }
    @Override public String getMessage() { return _message; }
    @Override public void setMessage(String message) { _message = message; }
    @Override public GPerson getPerson() { return _person; }
    @Override public void setPerson(GPerson person) { _person = person; }
    @Override public GImage getAvatar() { return _avatar; }
    @Override public void setAvatar(GImage avatar) { _avatar = avatar; }
    @Override public void setError(GServerError error) { _error = error; }
    /**
     * getError overrides nothing; the error is carried over by clone but is not part of encode.
     */
    public GServerError getError() { return _error; }
    @Override public String getTicketId() { return _ticketId; }
    @Override public void setTicketId(String ticketId) { _ticketId = ticketId; }
    @Override public GBrirotoPrivate getBriroto() { return _briroto; }
    @Override public void setBriroto(GBrirotoPrivate briroto) { _briroto = briroto; }
    @Override public GTicket getRequestTicket() { return _requestTicket; }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    /**
     * A brand starting with '!' is applied without its marker; others are kept as given.
     */
    @Override
    public void applyBrand(String brand)
    {
        // A null brand passes through unchanged; "!acme" becomes "acme" and "acme" stays "acme".
        _brand = ((null != brand) && brand.startsWith("!")) ? brand.substring(1) : brand;
    }

    /**
     * Marks this invite as a request for the given ticket, sent back by whoever accepts it.
     */
    @Override
    public void setRequestTicket(GTicket ticket)
    {
        _requestTicket = ticket;
    }

    @Override
    public void initiateClientSideSend()
    {
        // Only the state changes here; completeClientSideSend must follow to move the invite to a
        // final state.
        _state = STATE_CLIENTSENDING;
    }

    /**
     * Ends a send made on the device; the outcome is reported to the server once the invite exists
     * there.
     */
    @Override
    public void completeClientSideSend(boolean succeeded)
    {
        _state = succeeded ? STATE_SUCCEEDED : STATE_FAILED_TO_SEND;
        // Without a bound instance, a code or a started instance, the update is not sent and only
        // the local state changes.
        if ((null != _briroto) && (null != _code) && _briroto.isStarted())
        {
            _briroto.getTicketProtocol().updateInvite(Helpers.wrapThis(this));
        }
    }

    /**
     * Two invites are equal when they carry the same code, or, without codes, the same type and
     * address.
     */
    @Override
    public boolean isEqual(GInvite other)
    {
        if (null == other)
        {
            return false;
        }
        // If either side has a code, codes alone decide, so an invite with a code never equals one
        // without; two null codes fall through to type and address.
        if ((null != _code) || (null != other.getCode()))
        {
            return Helpers.safeEquals(_code, other.getCode());
        }
        // Address comparison ignores case, and a null address on this side never matches, even
        // against another null.
        return (_type == other.getType()) && (null != _address) && _address.equalsIgnoreCase(Helpers.safeStr(other.getAddress()));
    }

    /**
     * Viewer counts are kept as plain numbers here; the flags clear the ones that are allocated.
     */
    @Override
    public void allocateViewers(boolean viewing, boolean viewers)
    {
        // Each flag resets only its own count to zero; a false flag leaves that count as it is.
        if (viewing)
        {
            _viewing = 0;
        }
        if (viewers)
        {
            _viewers = 0;
        }
    }

    /**
     * Copies what the server reported about this invite into the receiver.
     */
    @Override
    public void merge(GBrirotoPrivate briroto, GInvitePrivate receiver)
    {
        // Copies from this invite into receiver; when receiver is this same invite no fields are
        // copied and only the type, name and instance fixups run.
        InviteUtils.updateInvite(briroto, Helpers.wrapThis(this), receiver);
    }

    @Override
    public GInvite clone()
    {
        InviteImpl copy = new InviteImpl();
        // The encode and decode round trip copies the scalar fields; the instance, avatar, person,
        // error and request ticket are not encoded, so they are copied by reference below.
        GPrimitive data = new Primitive(2);
        encode(data, 0);
        copy.decode(data);
        copy._briroto = _briroto;
        copy._avatar = _avatar;
        copy._person = _person;
        copy._error = _error;
        copy._requestTicket = _requestTicket;
        return copy;
    }

    //
    // GPersistable
    //

    @Override
    public void encode(GPrimitive target, int options)
    {
        // The type is written by name, so an out-of-range number is stored as "unknown" and reads
        // back as 0.
        target.put(Helpers.staticString("type"), typeEnumToString(_type));
        // Null strings are left out of the record rather than written.
        putString(target, "subtype", _subtype);
        putString(target, "name", _name);
        putString(target, "address", _address);
        putString(target, "code", _code);
        putString(target, "url", _url);
        putString(target, "text", _text);
        putString(target, "brand", _brand);
        putString(target, "reference", _reference);
        putString(target, "message", _message);
        putString(target, "ticket_id", _ticketId);
        // The int counts and the state are widened to long here; decode narrows them back with a
        // cast.
        target.put(Helpers.staticString("state"), (long)_state);
        target.put(Helpers.staticString("created"), _createdTime);
        target.put(Helpers.staticString("viewers"), (long)_viewers);
        target.put(Helpers.staticString("viewing"), (long)_viewing);
        target.put(Helpers.staticString("last_view"), _lastViewTime);
        target.put(Helpers.staticString("visible"), _visible);
        target.put(Helpers.staticString("create_only"), _createOnly);
    }

    @Override
    public void decode(GPrimitive source)
    {
        _type = typeStringToEnum(source.getString(Helpers.staticString("type")));
        _subtype = source.getString(Helpers.staticString("subtype"));
        _name = source.getString(Helpers.staticString("name"));
        _address = source.getString(Helpers.staticString("address"));
        _code = source.getString(Helpers.staticString("code"));
        _url = source.getString(Helpers.staticString("url"));
        _text = source.getString(Helpers.staticString("text"));
        _brand = source.getString(Helpers.staticString("brand"));
        _reference = source.getString(Helpers.staticString("reference"));
        _message = source.getString(Helpers.staticString("message"));
        _ticketId = source.getString(Helpers.staticString("ticket_id"));
        _state = (int)source.getLong(Helpers.staticString("state"));
        _createdTime = source.getLong(Helpers.staticString("created"));
        _viewers = (int)source.getLong(Helpers.staticString("viewers"));
        _viewing = (int)source.getLong(Helpers.staticString("viewing"));
        _lastViewTime = source.getLong(Helpers.staticString("last_view"));
        // A record with no visible key decodes as visible, matching the constructor's default.
        _visible = !source.hasKey(Helpers.staticString("visible")) || source.getBool(Helpers.staticString("visible"));
        _createOnly = source.getBool(Helpers.staticString("create_only"));
    }

    private static void putString(GPrimitive target, String key, String value)
    {
        if (null != value)
        {
            target.put(Helpers.staticString(key), value);
        }
    }

    private GBrirotoPrivate _briroto;
    private int _type;
    private String _subtype;
    private String _name;
    private String _address;
    private String _code;
    private String _url;
    private String _text;
    private int _state;
    private long _createdTime;
    private String _brand;
    private String _reference;
    private int _viewers;
    private int _viewing;
    private long _lastViewTime;
    private boolean _visible;
    private boolean _createOnly;
    private String _message;
    private GPerson _person;
    private GImage _avatar;
    private GServerError _error;
    private String _ticketId;
    private GTicket _requestTicket;
}
