/*
 * Turns a listener type code and an event bit mask into one line of readable text, with an
 * optional data value at the end. The single format method picks one branch by listener type. That
 * branch sets a bracketed tag and then tests the mask bit by bit in a fixed order, adding a name
 * and clearing the bit for each one it recognises. After the branches, any bits still set are
 * written as a number, and the data's own text is added in braces. Nothing is kept between calls:
 * each call works only on its arguments and a local string, and identity just hands back the
 * string it is given.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;

/**
 * Holds only static methods and no fields, so it is never instantiated to be used; callers go
 * straight to format.
 */
public class EventsFormatter
{
    /**
     * Output starts with a "[LISTENER_...]" tag, then one name per set bit that is recognised,
     * then "EVENTS_<n>" for any bits left over, then "{data}" when data is not null. Each part
     * ends with a space. When listenerType is 0 and no bits are set, the result is the empty
     * string. The briroto argument is never read.
     */
    public static String format(GBriroto briroto, final int listenerType, int events, Object data)
    {
        // Starting empty is what makes a listener type of 0 with no bits and no data produce the
        // empty string, since no branch assigns a tag in that case.
        String text = "";

        //	Decode listener type and accordingly events codes.

        if (1 == listenerType)
        {
            // Each branch assigns its tag with a plain assignment and then appends with +=, so the
            // tag is always the first part of the output and appears once.
            text = "[LISTENER_PLATFORM] ";
            if (0 != (events & 1))
            {
                text += "PLATFORM_ACCOUNT_CREATED ";
                // Clearing each bit right after it is named is what lets the tail after the
                // branches print only unrecognised bits. For example, type 1 with events 0x5 gives
                // "[LISTENER_PLATFORM] PLATFORM_ACCOUNT_CREATED PLATFORM_LOGIN_SUCCEEDED " and
                // leaves events at 0, so no EVENTS_ part follows.
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "PLATFORM_ACCOUNT_CREATE_FAILED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "PLATFORM_LOGIN_SUCCEEDED ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "PLATFORM_LOGIN_FAILED ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "PLATFORM_SESSION_FAILED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "PLATFORM_SYNCED_WITH_SERVER ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "PLATFORM_STARTED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "PLATFORM_STOPPED ";
                events &= ~0x80;
            }
            if (0 != (events & 0x100))
            {
                text += "PLATFORM_LOCATION ";
                events &= ~0x100;
            }
            if (0 != (events & 0x200))
            {
                text += "PLATFORM_LOCATIONS_APPENDED ";
                events &= ~0x200;
            }
            if (0 != (events & 0x400))
            {
                text += "PLATFORM_DATA_APPENDED ";
                events &= ~0x400;
            }
            if (0 != (events & 0x800))
            {
                text += "PLATFORM_USER_ADDED ";
                events &= ~0x800;
            }
            if (0 != (events & 0x1000))
            {
                text += "PLATFORM_USER_REMOVED ";
                events &= ~0x1000;
            }
            if (0 != (events & 0x2000))
            {
                text += "PLATFORM_USER_CHANGED ";
                events &= ~0x2000;
            }
            if (0 != (events & 0x7900))
            {
                text += "PLATFORM_USER_LIST_CHANGED ";
                events &= ~0x7900;
            }
            if (0 != (events & 0x4000))
            {
                text += "PLATFORM_USER_LIST_REORDERED ";
                events &= ~0x4000;
            }
            if (0 != (events & 0x8000))
            {
                text += "PLATFORM_TICKET_ADDED ";
                events &= ~0x8000;
            }
            if (0 != (events & 0x10000))
            {
                text += "PLATFORM_TICKET_REMOVED ";
                events &= ~0x10000;
            }
            if (0 != (events & 0x20000))
            {
                text += "PLATFORM_TICKET_CHANGED ";
                events &= ~0x20000;
            }
            if (0 != (events & 0x40000))
            {
                text += "PLATFORM_TICKET_LIST_REORDERED ";
                events &= ~0x40000;
            }
            if (0 != (events & 0x80000))
            {
                text += "PLATFORM_TICKET_ARRIVED ";
                events &= ~0x80000;
            }
            if (0 != (events & 0x100000))
            {
                text += "PLATFORM_INVITE_TICKET ";
                events &= ~0x100000;
            }
            if (0 != (events & 0x200000))
            {
                text += "PLATFORM_INVITE_REQUEST ";
                events &= ~0x200000;
            }
            if (0 != (events & 0x8000000))
            {
                // In this branch, single names cover every bit from 0x1 through 0x200000 plus
                // 0x8000000. Bits 0x400000 to 0x4000000 and those above 0x8000000 have no name
                // here, so they reach the numeric tail.
                text += "PLATFORM_RATE_LIMITED ";
                events &= ~0x8000000;
            }

            //	Now check combo values.

            if (0 != (events & 0xf8000))
            {
                text += "PLATFORM_TICKET_LIST_CHANGED ";
                events &= ~0xf8000;
            }
        }
        else if (4 == listenerType)
        {
            // In this branch, bits 0x8 and 0x400 have no name of their own. They can still be
            // consumed by the TICKET_CHANGED combo check at the end of the branch.
            text = "[LISTENER_TICKET] ";
            if (0 != (events & 1))
            {
                text += "TICKET_CREATED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "TICKET_EXPIRED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "TICKET_FIRST_VIEWED ";
                events &= ~4;
            }
            // The checks skip from 0x4 to 0x10; bit 0x8 is left for the combo check below.
            if (0 != (events & 0x10))
            {
                text += "TICKET_DURATION_CHANGED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "TICKET_MESSAGE_CHANGED ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "TICKET_DESTINATION_CHANGED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "TICKET_TRACK_CHANGED ";
                events &= ~0x80;
            }
            if (0 != (events & 0x100))
            {
                text += "TICKET_ETA_CHANGED ";
                events &= ~0x100;
            }
            if (0 != (events & 0x200))
            {
                text += "TICKET_ROUTE_CHANGED ";
                events &= ~0x200;
            }
            if (0 != (events & 0x800))
            {
                text += "TICKET_INVALID_CODE ";
                events &= ~0x800;
            }
            if (0 != (events & 0x1000))
            {
                text += "TICKET_INVITE_CREATED ";
                events &= ~0x1000;
            }
            if (0 != (events & 0x2000))
            {
                text += "TICKET_INVITE_SENT ";
                events &= ~0x2000;
            }
            if (0 != (events & 0x4000))
            {
                text += "TICKET_INVITE_UPDATED ";
                events &= ~0x4000;
            }
            if (0 != (events & 0x8000))
            {
                text += "TICKET_INVITE_REMOVED ";
                events &= ~0x8000;
            }
            if (0 != (events & 0x10000))
            {
                text += "TICKET_INVITE_FAILED ";
                events &= ~0x10000;
            }
            if (0 != (events & 0x20000))
            {
                text += "TICKET_REQUEST_CREATED ";
                events &= ~0x20000;
            }
            if (0 != (events & 0x40000))
            {
                text += "TICKET_REQUEST_SENT ";
                events &= ~0x40000;
            }
            if (0 != (events & 0x80000))
            {
                text += "TICKET_REQUEST_FAILED ";
                events &= ~0x80000;
            }
            if (0 != (events & 0x100000))
            {
                text += "TICKET_FAILED ";
                events &= ~0x100000;
            }
            if (0 != (events & 0x200000))
            {
                text += "TICKET_ARRIVED ";
                events &= ~0x200000;
            }
            if (0 != (events & 0x400000))
            {
                text += "TICKET_DATA_APPENDED ";
                events &= ~0x400000;
            }
            if (0 != (events & 0x800000))
            {
                text += "TICKET_DATA_CLEARED ";
                events &= ~0x800000;
            }
            if (0 != (events & 0x1000000))
            {
                text += "TICKET_TRANSFERRED ";
                events &= ~0x1000000;
            }
            if (0 != (events & 0x2000000))
            {
                text += "TICKET_NOT_TRANSFERRED ";
                events &= ~0x2000000;
            }
            if (0 != (events & 0x4000000))
            {
                text += "TICKET_COMPLETED ";
                events &= ~0x4000000;
            }

            //	Now check combo values.

            if (0 != (events & 0x1f000))
            {
                // Mask 0x1f000 spans the five invite bits 0x1000, 0x2000, 0x4000, 0x8000 and
                // 0x10000, each of which is also tested one by one above.
                text += "TICKET_INVITE_CHANGED ";
                events &= ~0x1f000;
            }

            // By this point, every bit in mask 0x531f7fa has been tested singly and cleared except
            // 0x8 and 0x400, so only those two can set off this name. For example, events 0x401
            // gives "TICKET_CREATED TICKET_CHANGED " with events ending at 0.
            if (0 != (events & 0x531f7fa))
            {
                text += "TICKET_CHANGED ";
                events &= ~0x531f7fa;
            }
        }
        else if (2 == listenerType)
        {
            // Only the two lowest bits have names here; for example, events 0x6 gives
            // "INVITE_INVALID_CODE " and then an EVENTS_ part for the leftover 0x4.
            text = "[LISTENER_INVITE] ";
            if (0 != (events & 1))
            {
                text += "INVITE_DECODED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "INVITE_INVALID_CODE ";
                events &= ~2;
            }
        }
        else if (18 == listenerType)
        {
            // A single named bit; any other set bit goes to the numeric tail.
            text = "[LISTENER_FAVORITES] ";
            if (0 != (events & 1))
            {
                text += "FAVORITES_CHANGED ";
                events &= ~1;
            }
        }
        else if (9 == listenerType)
        {
            // Bit 0x10 is not named in this branch. For example, events 0x11 gives "GROUPS_INVITE
            // " and leaves 0x10 for the EVENTS_ part.
            text = "[LISTENER_GROUPS] ";
            if (0 != (events & 1))
            {
                text += "GROUPS_INVITE ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "GROUPS_DECODED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "GROUPS_GROUP_ADDED ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "GROUPS_GROUP_REMOVED ";
                events &= ~8;
            }
            if (0 != (events & 0x20))
            {
                text += "GROUPS_SYNCED_WITH_SERVER ";
                events &= ~0x20;
            }
        }
        else if (10 == listenerType)
        {
            // Bit 0x80 and bits 0x800 through 0x20000 have no names in this group branch, so they
            // fall through to the numeric tail.
            text = "[LISTENER_GROUP] ";
            if (0 != (events & 1))
            {
                text += "GROUP_INVALID_CODE ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "GROUP_INVITE_CREATED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "GROUP_INVITE_SENT ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "GROUP_INVITE_FAILED ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "GROUP_MEMBER_ADDED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "GROUP_MEMBER_REMOVED ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "GROUP_ORDER_CHANGED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x100))
            {
                text += "GROUP_FIRST_VIEWED ";
                events &= ~0x100;
            }
            if (0 != (events & 0x200))
            {
                text += "GROUP_MEMBER_TICKET_CHANGED ";
                events &= ~0x200;
            }
            if (0 != (events & 0x400))
            {
                text += "GROUP_MEMBER_TICKET_RESIGNING ";
                events &= ~0x400;
            }
            if (0 != (events & 0x40000))
            {
                text += "GROUP_FAILED ";
                events &= ~0x40000;
            }
            if (0 != (events & 0x80000))
            {
                text += "GROUP_NAME_CHANGED ";
                events &= ~0x80000;
            }
            if (0 != (events & 0x100000))
            {
                text += "GROUP_CREATED ";
                events &= ~0x100000;
            }
        }
        else if (3 == listenerType)
        {
            // Output order follows the order of the checks, not the bit values: 0x40 is tested
            // before 0x2. So events 0x42 gives "USER_ACTIVE_TICKET_RESIGNING
            // USER_ACTIVE_TICKET_CHANGED ".
            text = "[LISTENER_USER] ";
            if (0 != (events & 1))
            {
                text += "USER_NICKNAME_CHANGED ";
                events &= ~1;
            }
            if (0 != (events & 0x40))
            {
                text += "USER_ACTIVE_TICKET_RESIGNING ";
                events &= ~0x40;
            }
            if (0 != (events & 2))
            {
                text += "USER_ACTIVE_TICKET_CHANGED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "USER_TICKET_ADDED ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "USER_TICKET_REMOVED ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "USER_AVATAR_UPLOADED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "USER_AVATAR_NOT_UPLOADED ";
                events &= ~0x20;
            }
        }
        else if (8 == listenerType)
        {
            // Bits 0x2, 0x4, 0x8, 0x40 and 0x80 have no names in the location branch.
            text = "[LISTENER_LOCATION] ";
            if (0 != (events & 1))
            {
                text += "LOCATION_STATE_CHANGED ";
                events &= ~1;
            }
            if (0 != (events & 0x10))
            {
                text += "LOCATION_REGION_ENTERED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "LOCATION_REGION_LEFT ";
                events &= ~0x20;
            }
            if (0 != (events & 0x100))
            {
                text += "LOCATION_PROFILE_CHANGED ";
                events &= ~0x100;
            }
            if (0 != (events & 0x200))
            {
                text += "LOCATION_PROVIDER_STOPPED ";
                events &= ~0x200;
            }
        }
        else if (6 == listenerType)
        {
            // Only bit 0x1 is named for this type; events 0x3 gives "BATTERY_STATE_CHANGED " plus
            // an EVENTS_ part for the leftover 0x2.
            text = "[LISTENER_BATTERY] ";
            if (0 != (events & 1))
            {
                text += "BATTERY_STATE_CHANGED ";
                events &= ~1;
            }
        }
        else if (7 == listenerType)
        {
            // As with the battery branch, only bit 0x1 is named.
            text = "[LISTENER_IMAGE] ";
            if (0 != (events & 1))
            {
                text += "IMAGE_CHANGED ";
                events &= ~1;
            }
        }
        else if (5 == listenerType)
        {
            // Bits 0x4, 0x8 and 0x20 are not named here, so a mask containing them always ends
            // with an EVENTS_ part.
            text = "[LISTENER_NETWORK] ";
            if (0 != (events & 1))
            {
                text += "NETWORK_START_FAILING ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "NETWORK_RECOVERED ";
                events &= ~2;
            }
            if (0 != (events & 0x10))
            {
                text += "NETWORK_WILL_SEND_REQUEST ";
                events &= ~0x10;
            }
            if (0 != (events & 0x40))
            {
                text += "NETWORK_IS_SENDING_REQUEST ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "NETWORK_POST_RATE_CALCULATED ";
                events &= ~0x80;
            }
            if (0 != (events & 0x100))
            {
                text += "NETWORK_RESPONSE_RECEIVED ";
                events &= ~0x100;
            }
            if (0 != (events & 0x200))
            {
                text += "NETWORK_CLOCKS_SYNCED ";
                events &= ~0x200;
            }
        }
        else if (16 == listenerType)
        {
            // Two named bits; anything else is written as a number.
            text = "[LISTENER_PLACE_SEARCH] ";
            if (0 != (events & 1))
            {
                text += "PLACE_SEARCH_COMPLETED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "PLACE_SEARCH_FAILED ";
                events &= ~2;
            }
        }
        else if (65538 == listenerType)
        {
            // This type writes the same "[LISTENER_PLATFORM]" tag as type 1 but uses a different
            // set of bit names, so the tag alone does not show which branch ran; the event names
            // do.
            text = "[LISTENER_PLATFORM] ";
            if (0 != (events & 1))
            {
                text += "PLATFORM_URL_INVITES ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "PLATFORM_URL_TICKET ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "PLATFORM_URL_SCREEN ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "PLATFORM_URL_GROUPS ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "PLATFORM_NOTIFICATION ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "PLATFORM_STANDALONE_USER_ADDED ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "PLATFORM_STANDALONE_USER_REMOVED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "PLATFORM_LOGGING_ENABLED ";
                events &= ~0x80;
            }
            if (0 != (events & 0x100))
            {
                text += "PLATFORM_LOGGING_DISABLED ";
                events &= ~0x100;
            }
            if (0 != (events & 0x200))
            {
                text += "PLATFORM_DEVICE_REGISTERED ";
                events &= ~0x200;
            }
            if (0 != (events & 0x400))
            {
                text += "PLATFORM_DEVICE_UNREGISTERED ";
                events &= ~0x400;
            }
            // Bit 0x1000000 is tested before 0x1000, so its name comes first in the output
            // whenever both are set. Bit 0x800 has no name in this branch.
            if (0 != (events & 0x1000000))
            {
                text += "PLATFORM_STATE_CHANGED ";
                events &= ~0x1000000;
            }
            if (0 != (events & 0x1000))
            {
                text += "PLATFORM_USER_MESSAGE ";
                events &= ~0x1000;
            }
            if (0 != (events & 0x2000))
            {
                text += "PLATFORM_SHARING ";
                events &= ~0x2000;
            }
            if (0 != (events & 0x4000))
            {
                text += "PLATFORM_NOT_SHARING ";
                events &= ~0x4000;
            }
            if (0 != (events & 0x8000))
            {
                text += "PLATFORM_WRONG_SERVER ";
                events &= ~0x8000;
            }
        }
        else if (65539 == listenerType)
        {
            // The tag and the event name here do not share a prefix, unlike most branches.
            text = "[LISTENER_PERSONS] ";
            if (0 != (events & 1))
            {
                text += "SEARCH_COMPLETED ";
                events &= ~1;
            }
        }
        else if (11 == listenerType)
        {
            // The two single checks run before the combo check, so the combo sees only bits 0x4
            // and 0x8 of its mask.
            text = "[LISTENER_CONFIG] ";
            if (0 != (events & 1))
            {
                text += "CONFIG_XOA_CHANGED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "CONFIG_LOCATION_SHARING_CHANGED ";
                events &= ~2;
            }
            // Mask 0xf covers bits 0x1 to 0x8, but 0x1 and 0x2 are already cleared by now. For
            // example, events 0x5 gives "CONFIG_XOA_CHANGED CONFIG_CHANGED ", and events 0x2 alone
            // gives only "CONFIG_LOCATION_SHARING_CHANGED ".
            if (0 != (events & 0xf))
            {
                text += "CONFIG_CHANGED ";
                events &= ~0xf;
            }
        }
        else if (65540 == listenerType)
        {
            // One named bit, as in the battery and image branches.
            text = "[LISTENER_CALENDAR] ";
            if (0 != (events & 1))
            {
                text += "CALENDAR_CHANGED ";
                events &= ~1;
            }
        }
        else if (65542 == listenerType)
        {
            // Names cover the five lowest bits, 0x1 through 0x10.
            text = "[LISTENER_PUSH] ";
            if (0 != (events & 1))
            {
                text += "PUSH_INVITE ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "PUSH_GROUP ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "PUSH_VIEWER ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "PUSH_DATA_VALUE ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "PUSH_REFRESH ";
                events &= ~0x10;
            }
        }
        else if (13 == listenerType)
        {
            // The eight lowest bits, 0x1 through 0x80, are each named in turn, so only bits from
            // 0x100 upward can reach the numeric tail.
            text = "[LISTENER_LINKED_ACCOUNTS] ";
            if (0 != (events & 1))
            {
                text += "ACCOUNT_LINK_SUCCEEDED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "ACCOUNT_LINK_FAILED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "ACCOUNT_UNLINK_SUCCEEDED ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "ACCOUNT_UNLINK_FAILED ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "ACCOUNT_REFRESH_SUCCEEDED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "ACCOUNT_REFRESH_FAILED ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "ACCOUNT_LIST_REFRESH_SUCCEEDED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "ACCOUNT_LIST_REFRESH_FAILED ";
                events &= ~0x80;
            }
        }
        else if (21 == listenerType)
        {
            // Bit 0x1 is not named in the cards branch, so events 0x3 gives
            // "CARD_MANAGER_CARD_ADDED " followed by an EVENTS_ part for 0x1.
            text = "[LISTENER_CARDS] ";
            if (0 != (events & 2))
            {
                text += "CARD_MANAGER_CARD_ADDED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "CARD_MANAGER_CARD_REMOVED ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "CARD_MANAGER_SYNCED ";
                events &= ~8;
            }
            if (0 != (events & 0x10))
            {
                text += "CARD_MANAGER_SYNC_FAILED ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "CARD_MANAGER_CARD_TYPES_UPDATED ";
                events &= ~0x20;
            }
        }
        else if (22 == listenerType)
        {
            // Bits 0x2, 0x4, 0x10 and 0x200 through 0x1000 have no names here.
            text = "[LISTENER_CARD] ";
            if (0 != (events & 1))
            {
                text += "CARD_STATE_CHANGED ";
                events &= ~1;
            }
            if (0 != (events & 8))
            {
                text += "CARD_NAME_UPDATED ";
                events &= ~8;
            }
            if (0 != (events & 0x20))
            {
                text += "CARD_MEMBER_ADDED ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "CARD_MEMBER_REMOVED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "CARD_INVITE_ADDED ";
                events &= ~0x80;
            }
            if (0 != (events & 0x100))
            {
                text += "CARD_INVITE_REMOVED ";
                events &= ~0x100;
            }
            if (0 != (events & 0x2000))
            {
                text += "CARD_MEMBER_DELETE_FAILED ";
                events &= ~0x2000;
            }
            if (0 != (events & 0x4000))
            {
                text += "CARD_REQUEST_FAILED ";
                events &= ~0x4000;
            }
        }
        else if (24 == listenerType)
        {
            // Bit 0x8 is skipped between 0x4 and 0x10 and is left for the numeric tail.
            text = "[LISTENER_CARD_MEMBER] ";
            if (0 != (events & 1))
            {
                text += "CARD_MEMBER_STARTED_SHARING ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "CARD_MEMBER_STOPPED_SHARING ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "CARD_MEMBER_TICKET_DECODED ";
                events &= ~4;
            }
            if (0 != (events & 0x10))
            {
                text += "CARD_MEMBER_STARTED_REQUESTING ";
                events &= ~0x10;
            }
            if (0 != (events & 0x20))
            {
                text += "CARD_MEMBER_STOPPED_REQUESTING ";
                events &= ~0x20;
            }
            if (0 != (events & 0x40))
            {
                text += "CARD_MEMBER_REQUEST_DECODED ";
                events &= ~0x40;
            }
            if (0 != (events & 0x80))
            {
                text += "CARD_MEMBER_REQUEST_DECLINED ";
                events &= ~0x80;
            }
            if (0 != (events & 0x100))
            {
                text += "CARD_MEMBER_STATE_CHANGED ";
                events &= ~0x100;
            }
        }
        else if (25 == listenerType)
        {
            // Three named bits, 0x1 to 0x4.
            text = "[LISTENER_CARD_INVITE] ";
            if (0 != (events & 1))
            {
                text += "CARD_INVITE_CREATED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "CARD_INVITE_SENT ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "CARD_INVITE_FAILED ";
                events &= ~4;
            }
        }
        else if (23 == listenerType)
        {
            // Two named bits, 0x1 and 0x2.
            text = "[LISTENER_CARD_ACTIVITY] ";
            if (0 != (events & 1))
            {
                text += "CARD_ACTIVITY_CHANGED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "CARD_ACTIVITY_SYNCED ";
                events &= ~2;
            }
        }
        else if (27 == listenerType)
        {
            // Three named bits, 0x1 to 0x4.
            text = "[LISTENER_INVITE_VIEWERS] ";
            if (0 != (events & 1))
            {
                text += "INVITE_VIEWERS_ADDED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "INVITE_VIEWERS_REMOVED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "INVITE_VIEWERS_CLEARED ";
                events &= ~4;
            }
        }
        else if (28 == listenerType)
        {
            // Bit 0x4 is tested before 0x2, so events 0x6 gives "CONSENT_FAILED CONSENT_SUCCEEDED
            // ".
            text = "[LISTENER_CONSENT] ";
            if (0 != (events & 1))
            {
                text += "CONSENT_REQUIRED ";
                events &= ~1;
            }
            if (0 != (events & 4))
            {
                text += "CONSENT_FAILED ";
                events &= ~4;
            }
            if (0 != (events & 2))
            {
                text += "CONSENT_SUCCEEDED ";
                events &= ~2;
            }
        }
        else if (17 == listenerType)
        {
            // Four named bits, 0x1 to 0x8.
            text = "[LISTENER_PAIRING] ";
            if (0 != (events & 1))
            {
                text += "PAIRING_CODE_CLAIMED ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "PAIRING_CODE_FAILED ";
                events &= ~2;
            }
            if (0 != (events & 4))
            {
                text += "PAIRING_GET_CODE_SUCCEEDED ";
                events &= ~4;
            }
            if (0 != (events & 8))
            {
                text += "PAIRING_GET_CODE_FAILED ";
                events &= ~8;
            }
        }
        else if (20 == listenerType)
        {
            // Two named bits, 0x1 and 0x2.
            text = "[LISTENER_CONFIRMATION_CODE] ";
            if (0 != (events & 1))
            {
                text += "CONFIRMATION_CODE_SENT ";
                events &= ~1;
            }
            if (0 != (events & 2))
            {
                text += "CONFIRMATION_CODE_FAILED ";
                events &= ~2;
            }
        }
        else if (0 != listenerType)
        {
            // Any non-zero type without its own branch gets a tag built from Helpers.toString of
            // the type, and none of its bits are named. So every set bit ends up in the EVENTS_
            // part that follows. A type of 0 skips this and leaves the text empty.
            text = "[LISTENER_" + identity(Helpers.toString(listenerType)) + "] ";
        }

        //	Any events left unrecognized are written out as a number.

        if (0 != events)
        {
            // Here events holds only the bits that no check cleared. No branch names bit 31, so
            // when that bit is set it always reaches this point and the value passed to
            // Helpers.toString is negative. With listener type 0, the output starts directly with
            // this part.
            text += "EVENTS_" + identity(Helpers.toString(events)) + " ";
        }

        //  If there is additional data, add that as well.

        if (null != data)
        {
            // The data's toString text is placed between braces as it is, with no escaping. If
            // toString returns null, string concatenation writes "null" inside the braces; if it
            // throws, the exception leaves format.
            text += "{" + identity(data.toString()) + "} ";
        }

        // Every non-empty result ends with a trailing space, because each part appended above
        // carries its own space.
        return text;
    }

    // Returns the given string unchanged.
    public static String identity(String def)
    {
        // The same reference comes back, so a null argument yields null.
        return def;
    }
}
