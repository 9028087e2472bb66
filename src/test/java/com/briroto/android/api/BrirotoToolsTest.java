/*
 * Checks that BrirotoTools turns invite types and ticket states into names and back, and what it
 * returns for input it does not know. It also checks guessInviteType, which picks an invite type
 * from the form of an address string. Every check is a static call with no shared state.
 */
package com.briroto.android.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * BrirotoTools' name/constant converters for invite types and ticket states.
 */
public class BrirotoToolsTest
{
    @Test
    public void inviteTypeConvertsBothWays()
    {
        int[] types = { BrirotoConstants.INVITE_TYPE_ACCOUNT, BrirotoConstants.INVITE_TYPE_EMAIL,
            BrirotoConstants.INVITE_TYPE_SMS, BrirotoConstants.INVITE_TYPE_TWITTER, BrirotoConstants.INVITE_TYPE_FACEBOOK,
            BrirotoConstants.INVITE_TYPE_LINK, BrirotoConstants.INVITE_TYPE_GROUP, BrirotoConstants.INVITE_TYPE_SHARE,
            BrirotoConstants.INVITE_TYPE_CLIPBOARD, BrirotoConstants.INVITE_TYPE_EVERNOTE, BrirotoConstants.INVITE_TYPE_APP };
        for (int type : types)
        {
            // A round trip must return each listed constant, so no two of them may share a name
            // and no name may be left unmapped.
            assertEquals(type, BrirotoTools.inviteTypeStringToEnum(BrirotoTools.inviteTypeEnumToString(type)));
        }
        assertEquals("email", BrirotoTools.inviteTypeEnumToString(BrirotoConstants.INVITE_TYPE_EMAIL));
        // The name produced for email is lowercase, but "SMS" in capitals still converts, so
        // string-to-enum accepts at least this upper-case spelling.
        assertEquals(BrirotoConstants.INVITE_TYPE_SMS, BrirotoTools.inviteTypeStringToEnum("SMS"));

        // An unrecognised name and a null name both fall back to INVITE_TYPE_UNKNOWN rather than
        // throwing.
        assertEquals(BrirotoConstants.INVITE_TYPE_UNKNOWN, BrirotoTools.inviteTypeStringToEnum("carrier-pigeon"));
        assertEquals(BrirotoConstants.INVITE_TYPE_UNKNOWN, BrirotoTools.inviteTypeStringToEnum(null));
        // A number with no listed type, here 99, gets the same name as INVITE_TYPE_UNKNOWN.
        assertEquals(BrirotoTools.inviteTypeEnumToString(BrirotoConstants.INVITE_TYPE_UNKNOWN), BrirotoTools.inviteTypeEnumToString(99));
    }

    @Test
    public void ticketStateConvertsBothWays()
    {
        int[] states = { BrirotoConstants.TICKET_STATE_NONE, BrirotoConstants.TICKET_STATE_ADDING,
            BrirotoConstants.TICKET_STATE_INVALID, BrirotoConstants.TICKET_STATE_ACTIVE, BrirotoConstants.TICKET_STATE_EXPIRING,
            BrirotoConstants.TICKET_STATE_EXPIRED, BrirotoConstants.TICKET_STATE_ACTIVATING, BrirotoConstants.TICKET_STATE_DELETING,
            BrirotoConstants.TICKET_STATE_DELETED, BrirotoConstants.TICKET_STATE_FAILED_TO_CREATE,
            BrirotoConstants.TICKET_STATE_CANCELLED };
        for (int state : states)
        {
            assertEquals(state, BrirotoTools.ticketStateStringToEnum(BrirotoTools.ticketStateEnumToString(state)));
        }
        assertEquals("active", BrirotoTools.ticketStateEnumToString(BrirotoConstants.TICKET_STATE_ACTIVE));
        assertEquals(BrirotoConstants.TICKET_STATE_EXPIRED, BrirotoTools.ticketStateStringToEnum("expired"));

        // For ticket states the fallback is TICKET_STATE_NONE, both for an unrecognised name and
        // for null.
        assertEquals(BrirotoConstants.TICKET_STATE_NONE, BrirotoTools.ticketStateStringToEnum("melted"));
        assertEquals(BrirotoConstants.TICKET_STATE_NONE, BrirotoTools.ticketStateStringToEnum(null));
        // 1 << 3, that is 8, must convert to the same name as TICKET_STATE_NONE.
        assertEquals(BrirotoTools.ticketStateEnumToString(BrirotoConstants.TICKET_STATE_NONE), BrirotoTools.ticketStateEnumToString(1 << 3));
    }

    @Test
    public void inviteTypeIsGuessedFromTheAddress()
    {
        // The surrounding spaces are ignored, so the address is trimmed before it is matched.
        assertEquals(BrirotoConstants.INVITE_TYPE_EMAIL, BrirotoTools.guessInviteType(" jo@example.org "));
        // Spaces, brackets, a plus sign and dashes around the digits still count as a phone
        // number.
        assertEquals(BrirotoConstants.INVITE_TYPE_SMS, BrirotoTools.guessInviteType("+1 (555) 123-4567"));
        assertEquals(BrirotoConstants.INVITE_TYPE_TWITTER, BrirotoTools.guessInviteType("@jo"));
        assertEquals(BrirotoConstants.INVITE_TYPE_GROUP, BrirotoTools.guessInviteType("!team"));
        // An at sign alone does not make an email address; "jo@localhost" is rejected.
        assertEquals(BrirotoConstants.INVITE_TYPE_UNKNOWN, BrirotoTools.guessInviteType("jo@localhost"));
        // Five bare digits are not taken as a phone number.
        assertEquals(BrirotoConstants.INVITE_TYPE_UNKNOWN, BrirotoTools.guessInviteType("12345"));
        assertEquals(BrirotoConstants.INVITE_TYPE_UNKNOWN, BrirotoTools.guessInviteType(null));
    }
}
