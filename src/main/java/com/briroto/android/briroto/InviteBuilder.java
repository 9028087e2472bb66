/*
 * Holds the type, name, address, brand and flags for one invite target and turns them back into a
 * GInvite. It can be built from an existing GInvite, from a raw type, address and name, from a
 * contact plus a chosen method, or from a Parcel. Every constructor except the Parcel one funnels
 * into populate, which fills name and address from the contact and method, guesses the type when
 * it is 0, and then applies setName's filtering. The display methods choose text by numeric type
 * and fall back to string resources. A Parcel round trip keeps the scalar fields but not the
 * invite or the contact.
 */
package com.briroto.android.briroto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briroto.android.api.GInvite;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.hal.Helpers;

/**
 * Builder class for Briroto-style invites. Creates GInvites with additional validation and tracking.
 */
public class InviteBuilder implements Parcelable
{
    /**
     * Source codes stored in inviteSource; BrirotoHelpers.getTitleResId maps the codes except
     * SOURCE_UNKNOWN and SOURCE_MANUALLY_TYPED to picker header strings and returns -1 for those
     * two.
     */
    public static final int SOURCE_UNKNOWN = 0;
    public static final int SOURCE_LINKED_ACCOUNT = 3;
    public static final int SOURCE_CONTACTS = 5;
    public static final int SOURCE_MANUALLY_TYPED = 6;
    public static final int SOURCE_SHARE_VIA = 4;
    public static final int SOURCE_RECENTLY_USED = 1;
    public static final int SOURCE_RECENTLY_CALLED = 2;
    /**
     * Android uses this to rebuild builders from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<InviteBuilder> CREATOR = new Parcelable.Creator<InviteBuilder>()
    {
        public InviteBuilder createFromParcel(Parcel source)
        {
            return new InviteBuilder(source);
        }

        public InviteBuilder[] newArray(int size)
        {
            return new InviteBuilder[size];
        }
    };

    /**
     * Numeric invite type; 0 means unknown, and populate replaces 0 with a type guessed from the
     * address.
     */
    private int type = 0;

    private String name = null;

    private String address = null;

    private GInvite invite = null;

    private GContact contact = null;

    private boolean cannotRemove = false;

    /**
     * When true, getRawName and setName treat types 7, 9 and 11 (and 4, 5, 10 for names)
     * specially.
     */
    private boolean isLocal = false;

    /**
     * populate overwrites this with SOURCE_CONTACTS, so only a Parcel-restored builder keeps a
     * different value unless setInviteSource is called afterwards.
     */
    private int inviteSource = SOURCE_UNKNOWN;

    private String brand = null;

    private String subtype = null;

    private boolean createOnly = false;

    public InviteBuilder(boolean localOnly, GInvite invite, boolean cannotRemove)
    {
        this.invite = invite;
        this.cannotRemove = cannotRemove;

        // Passes the invite's own subtype, and canBeNull is true.
        populate(localOnly, invite.getType(), invite.getSubtype(), invite.getAddress(), invite.getName(), true, null);
    }

    public InviteBuilder(boolean localOnly, int type, String address, String name)
    {
        // With no contact or preferred method, the address and name are used as given, and a type
        // of 0 is guessed from the address.
        populate(localOnly, type, null, address, name, false, null);
    }

    public InviteBuilder(boolean localOnly, GInvite invite)
    {
        this(localOnly, invite, false);
    }

    /**
     * The invite and contact are not parcelled, so a restored builder has both null. Only the
     * createOnly flag carries over, taken from the invite when there is one.
     */
    public InviteBuilder(Parcel parcel)
    {
        // Reads nine values in exactly the order writeToParcel writes them; any change must be
        // made to both.
        type = parcel.readInt();
        name = parcel.readString();
        address = parcel.readString();
        cannotRemove = (parcel.readByte() == 1);
        isLocal = (parcel.readByte() == 1);
        inviteSource = parcel.readInt();
        brand = parcel.readString();
        subtype = parcel.readString();
        createOnly = (parcel.readByte() == 1);
    }

    public InviteBuilder(GContact contact, GMethod method)
    {
        // Must be set before populate, which reads contact for its name and its first method.
        this.contact = contact;

        // Type 0 and no address make populate take the contact's first method; a Phone or Email
        // method sets type 3 or 2, and any other method leaves 0 to be guessed from the method's
        // address.
        populate(true, 0, null, null, null, true, method);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Type 0 can never be sent, types 1, 2, 3 and 7 need a non-empty address, and every other type
     * is sendable without one.
     */
    public boolean canSendTo()
    {
        boolean result = false;

        switch (getType())
        {
            case 0:
                result = false;
                break;
            case 1:
            case 2:
            case 3:
            case 7:
                result = !TextUtils.isEmpty(getRawAddress());
                break;
            default:
                result = true;
                break;
        }

        return result;
    }

    public String getBrand()
    {
        return brand;
    }

    private String getSubtype()
    {
        return subtype;
    }

    public GContact getContact()
    {
        return contact;
    }

    /**
     * Returns null except for types 2 and 3, which give the trimmed address, and type 9, which
     * gives the invite code when the builder is not local and the code is non-empty.
     */
    public String getDisplayAddress()
    {
        String result = null;

        switch (getType())
        {
            case 2:
            case 3:
                result = BrirotoHelpers.clean(getRawAddress());
                break;
            case 9:
                if (!isLocal && null != invite && !TextUtils.isEmpty(invite.getCode()))
                {
                    result = invite.getCode();
                }
                break;
        }

        return result;
    }

    /**
     * Types 1, 2, 3, 7 and 8 show the name or a type-specific unknown label. Types 4, 5 and 10
     * show a service label, which embeds the name only in long form. Type 6 prefers the name, then
     * the code in long form. Type 9 ignores the name entirely, and any other type uses the generic
     * unknown label.
     */
    public String getDisplayName(boolean longForm)
    {
        String cleanName = BrirotoHelpers.clean(getRawName());

        switch (getType())
        {
            case 1:
                return (!(TextUtils.isEmpty(cleanName))) ? (cleanName)
                     : Auto.get().getString(R.string.invite_builder_unknown_user);
            case 2:
                return (!(TextUtils.isEmpty(cleanName))) ? (cleanName)
                     : Auto.get().getString(R.string.invite_builder_unknown_email);
            case 3:
                return (!(TextUtils.isEmpty(cleanName))) ? (cleanName)
                     : Auto.get().getString(R.string.invite_builder_unknown_phone);
            case 4:
                return ((longForm) && !TextUtils.isEmpty(cleanName)) ? Auto.get().getString(R.string.twitter_1s, cleanName)
                    : Auto.get().getString(R.string.twitter);
            case 5:
                return ((longForm) && !TextUtils.isEmpty(cleanName)) ? Auto.get().getString(R.string.facebook_1s, cleanName)
                    : Auto.get().getString(R.string.facebook);
            case 6:
                if (!TextUtils.isEmpty(cleanName))
                {
                    return cleanName;
                }

                if ((longForm) && !isLocal && (null != invite) && !Helpers.isEmpty(invite.getCode()))
                {
                    return Auto.get().getString(R.string.link_1s, invite.getCode());
                }

                return Auto.get().getString(R.string.link);
            case 7:
                return (!(TextUtils.isEmpty(cleanName))) ? (cleanName)
                     : Auto.get().getString(R.string.invite_builder_unknown_group);
            case 8:
                return (!(TextUtils.isEmpty(cleanName))) ? (cleanName)
                     : Auto.get().getString(R.string.invite_builder_unknown_application);
            case 9:
                if ((longForm) && !isLocal && (null != invite) && !TextUtils.isEmpty(invite.getCode()))
                {
                    return Auto.get().getString(R.string.clipboard_1s, invite.getCode());
                }

                return Auto.get().getString(R.string.clipboard);
            case 10:
                return ((longForm) && !TextUtils.isEmpty(cleanName)) ? Auto.get().getString(R.string.evernote_1s, cleanName)
                    : Auto.get().getString(R.string.evernote);
        }

        return (!(TextUtils.isEmpty(cleanName))) ? (cleanName)
             : Auto.get().getString(R.string.invite_builder_unknown);
    }

    public GInvite getInvite()
    {
        return invite;
    }

    public int getInviteSource()
    {
        return inviteSource;
    }

    /**
     * Normalizes an empty address to null, so callers only ever see null or non-empty text.
     */
    public String getRawAddress()
    {
        String result = null;

        if (!TextUtils.isEmpty(address))
        {
            result = address;
        }

        return result;
    }

    /**
     * Checks run in order, so a local type 7 returns its address even when a name is set. A local
     * type 11 with an invite turns brand "acme" into "Acme" when the invite has no name. Otherwise
     * the stored name wins, then the address for types 2, 3 and 7.
     */
    public String getRawName()
    {
        String result;

        // For local type 11 with an invite, if the name is empty, the brand must also be
        // non-empty, or charAt(0) throws.
        if (isLocal && type == 7)
        {
            // group name and address are stored in the address field - so just display address
            result = address;
        }
        else if (isLocal && type == 9)
        {
            result = null;
        }
        else if (isLocal && type == 11 && null != invite)
        {
            // name and brand are stored in the invite field
            if (TextUtils.isEmpty(invite.getName()))
            {
                // uppercase only the easy, lazy way
                char first = invite.getBrand().charAt(0);
                result = Character.toUpperCase(first) + invite.getBrand().substring(1);
            }
            else
            {
                result = invite.getName();
            }
        }
        else if (!TextUtils.isEmpty(name))
        {
            result = name;
        }
        else if (isAddressDisplayable())
        {
            result = getRawAddress();
        }
        else
        {
            result = null;
        }

        return result;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Only email, phone and group-style types (2, 3, 7) may show their address in place of a name.
     */
    public boolean isAddressDisplayable()
    {
        int type = getType();
        return ((type == 2) || (type == 3) || (type == 7));
    }

    /**
     * Types 4, 5, 6, 9 and 10 match on type alone. Other types compare addresses after
     * cleanAddress, so "1 Main St\nSpringfield" and "1 Main St, Springfield" both become "1 Main
     * St, Springfield". A non-empty address is compared as stored, without lowercasing.
     */
    public boolean isBasicallyTheSameAs(InviteBuilder otherInvite)
    {
        boolean result = false;

        if ((null != otherInvite) && (otherInvite.getType() == getType()))
        {
            switch (getType())
            {
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                    result = true;
                    break;
                default:
                    String a = !(TextUtils.isEmpty(address)) ? (address) : (Helpers.safeStr(getRawAddress()).toLowerCase());
                    String b = !(TextUtils.isEmpty(otherInvite.address)) ? (otherInvite.address) : (Helpers.safeStr(otherInvite.getRawAddress()).toLowerCase());

                    result = Helpers.safeEquals(BrirotoHelpers.cleanAddress(a), BrirotoHelpers.cleanAddress(b));
                    break;
            }
        }

        return result;
    }

    public boolean isCannotRemove()
    {
        return cannotRemove;
    }

    public boolean isCreateOnly()
    {
        return (createOnly);
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public void setInviteSource(int inviteSource)
    {
        this.inviteSource = inviteSource;
    }

    /**
     * Because populate calls this after fixing the final type, a local builder of these types
     * drops even a name taken from a contact.
     */
    public void setName(String name)
    {
        // ignore names for some local invite types
        if (isLocal &&
              (type == 4 ||
                type == 5 ||
                  type == 7 ||
                    type == 9 ||
                      type == 10))
        {
            return;
        }

        this.name = name;
    }

    public GInvite toInvite()
    {
        // Uses getRawName, so a local type 7 sends its address as the name, and a null address or
        // name passes through as null.
        GInvite result = BrirotoFactory.createInvite(getType(), getRawName(), getRawAddress());
        ((GInvitePrivate)result).setSubtype(getSubtype());
        // An empty brand is not copied, leaving the factory's default brand on the new invite.
        if (!TextUtils.isEmpty(brand))
        {
            result.setBrand(brand);
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must stay in step with the Parcel constructor. The invite and contact are
        // not written.
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeByte((byte) (cannotRemove ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeInt(inviteSource);
        dest.writeString(brand);
        dest.writeString(subtype);
        // The flag is taken from the invite when present, otherwise from the builder's own
        // createOnly.
        dest.writeByte((byte) (((null == invite) ? createOnly : invite.isCreateOnly()) ? 1 : 0));
    }

    /**
     * canBeNull is true when built from an invite or a contact; preferred is the contact method to
     * address, or null.
     */
    private void populate(boolean localOnly, int type, String subtype, String address, String name, boolean canBeNull, GMethod preferred)
    {
        // we specifically want to default this here
        inviteSource = SOURCE_CONTACTS;

        this.isLocal = localOnly;
        this.subtype = subtype;

        // Without a preferred method or address, the contact's first method is used.
        if (null == preferred && TextUtils.isEmpty(address))
        {
            // Only the first of the contact's methods is considered, and only when no address was
            // passed.
            if ((null != contact) && (null != contact.getMethods()) && (0 < contact.getMethods().length()))
            {
                preferred = (GMethod) contact.getMethods().at(0);
            }
        }

        String contactName = null;
        if (null != contact)
        {
            contactName = BrirotoHelpers.clean(contact.getName());
        }

        String contactAddress = null;
        String typeSuffix = null;
        if (null != preferred)
        {
            contactAddress = preferred.getAddress();

            // Phone forces type 3 and Email forces type 2, overriding the passed type; other
            // method types keep it.
            switch (preferred.getType())
            {
                case Phone:
                    type = 3;
                    typeSuffix = " #";
                    break;
                case Email:
                    type = 2;
                    typeSuffix = " @";
                    break;
                default:
                    break;
            }

            // append the method label to the contact name
            if (!TextUtils.isEmpty(contactName))
            {
                String label = BrirotoHelpers.clean(preferred.getLabel());
                // only if the label is valid and not already part of the name
                if (!TextUtils.isEmpty(label) && !contactName.contains(label)
                        && (null == typeSuffix || !contactName.contains(typeSuffix)))
                {
                    // For contact name "Front Desk", label "Work" and a phone method, this gives
                    // "Front Desk (Work #)". The suffix is skipped when the name already holds the
                    // label or " #".
                    contactName += (" (" + label + (null != typeSuffix ? typeSuffix : "") + ")");
                }
            }
        }

        if (!TextUtils.isEmpty(contactName))
        {
            // A non-empty contact name, with any label added, replaces the name passed in.
            name = contactName;
        }

        // The method's address only fills in when no address was passed, so an explicit address
        // wins.
        if (!TextUtils.isEmpty(contactAddress) && TextUtils.isEmpty(address))
        {
            address = contactAddress;
        }

        if (canBeNull && 6 == type)
        {
            TextUtils.isEmpty(address);
        }

        // An empty address leaves the field as it was, null for a fresh builder.
        if (!TextUtils.isEmpty(address))
        {
            this.address = address;
        }

        // if no type was given, guess it from the address
        if (0 == type)
        {
            this.type = type;
            // getRawAddress reads the field stored just above, so the address must be saved before
            // the guess.
            this.type = BrirotoTools.guessInviteType(getRawAddress());
        }
        else
        {
            this.type = type;
        }

        // Runs after the type is final, so setName's local-type filter checks the resolved type.
        if (!TextUtils.isEmpty(name))
        {
            setName(name);
        }
    }
}
