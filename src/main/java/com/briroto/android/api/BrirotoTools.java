package com.briroto.android.api;

import com.briroto.android.lib.LibFactory;

/**
 * This class provides tools to process constants used by the Briroto API.
 *
 */
public class BrirotoTools
{
    /**
     * Returns the enum used to represent the type of an invite.
     *
     * @param address   the invite address to analyze
     *
     * @return an INVITE_TYPE_ constant
     */
    public static int guessInviteType(String address)
    {
        // Every conversion here forwards to the library, so the constant values and names are
        // defined there.
        return LibFactory.guessInviteType(address);
    }

    /**
     * Returns the ASCII name of the invite type specified by the passed in enum.
     *
     * @param inviteType    the invite type
     *
     * @return the name of the passed in invite type
     */
    public static String inviteTypeEnumToString(int inviteType)
    {
        return LibFactory.inviteTypeEnumToString(inviteType);
    }

    /**
     * Returns an INVITE_TYPE_ constant from an ASCII name.
     *
     * @param inviteType    the invite type name
     *
     * @return an enum for the invite type or INVITE_TYPE_UNDEFINED if no valid type could be determined
     */
    public static int inviteTypeStringToEnum(String inviteType)
    {
        // Unrecognised names map to the undefined invite type rather than failing.
        return LibFactory.inviteTypeStringToEnum(inviteType);
    }

    /**
     * Returns the ASCII name of the ticket state specified by the passed in enum.
     *
     * @param code  a TICKET_STATE_ constant
     *
     * @return the name of the passed in ticket state
     */
    public static String ticketStateEnumToString(int code)
    {
        return LibFactory.ticketStateEnumToString(code);
    }

    /**
     * Returns a TICKET_STATE_ constant from an ASCII name.
     *
     * @param code  the common ticket state as a string
     *
     * @return an enum for the state or TICKET_STATE_UNDEFINED if no valid type could be determined
     */
    public static int ticketStateStringToEnum(String code)
    {
        // Unrecognised names map to the undefined ticket state rather than failing.
        return LibFactory.ticketStateStringToEnum(code);
    }
}
