/*
 * Builds the configuration rows for each row type and derives their read-only and delete-only
 * state from a single bit-flag word. create maps a type code to a BrirotoConfigurationItem with
 * its icon, prompt, initial value and hint, and returns null for codes it does not recognise.
 * createEditableItem wraps that result in an EditableBrirotoConfigurationItem. Each static
 * predicate tests one bit of the same flags value; shouldHideDestination and shouldHideMessage are
 * not consulted by create.
 */
package com.briroto.android.briroto.sendwizard;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;

public class TicketConfigurationItemFactory
{
    public static BrirotoConfigurationItem create( int type, long flags )
    {
        switch( type )
        {
            // The group name starts with a null value and is neither read-only nor delete-only,
            // whatever the flags hold.
            case BrirotoConfigurationItem.GROUP_NAME:
            {
                return new BrirotoConfigurationItem(
                        R.drawable.ic_circle_group,
                        Auto.get().getString( R.string.briroto_configurator_create_group_prompt ),
                        null,
                        Auto.get().getString( R.string.briroto_configurator_group_hint, R.string.briroto_configurator_group_hint ),
                        type,
                        false, // can always edit
                        false
                );
            }
            case BrirotoConfigurationItem.RECIPIENTS:
            {
                // Recipients read their lock state from bits 0x1 (read-only) and 0x2
                // (delete-only); for example, flags 3 sets both.
                return new BrirotoConfigurationItem(
                        R.drawable.x_briroto_configurator_recipients,
                        Auto.get().getString( R.string.briroto_configurator_recipients_prompt ),
                        null,
                        Auto.get().getString( R.string.briroto_configurator_recipients_hint ),
                        type,
                        isRecipientListReadOnly( flags ),
                        isRecipientListDeleteOnly( flags )
                );
            }
            case BrirotoConfigurationItem.DURATION:
            {
                // Duration uses the same string for both value and hint, so the row shows text
                // right away; only bit 0x1000 can lock it.
                return new BrirotoConfigurationItem(
                        R.drawable.x_briroto_configurator_duration,
                        Auto.get().getString( R.string.briroto_configurator_duration_prompt ),
                        Auto.get().getString( R.string.briroto_configurator_an_instant ),
                        Auto.get().getString( R.string.briroto_configurator_an_instant ),
                        type,
                        isDurationReadOnly( flags ),
                        false // never delete the duration field
                );
            }
            case BrirotoConfigurationItem.MESSAGE:
            {
                // The message row also starts with its hint string as the value; bits 0x10 and
                // 0x20 give read-only and delete-only.
                return new BrirotoConfigurationItem(
                        R.drawable.x_briroto_configurator_message,
                        Auto.get().getString( R.string.briroto_configurator_message_prompt ),
                        Auto.get().getString( R.string.briroto_configurator_message_hint ),
                        Auto.get().getString( R.string.briroto_configurator_message_hint ),
                        type,
                        isMessageReadOnly( flags ),
                        isMessageDeleteOnly( flags )
                );
            }
            case BrirotoConfigurationItem.DESTINATION:
            {
                // The value is the destination hint string and the hint is the nickname hint
                // string; bits 0x100 and 0x200 give read-only and delete-only.
                return new BrirotoConfigurationItem(
                        R.drawable.x_briroto_configurator_destination,
                        Auto.get().getString( R.string.briroto_configurator_destination_prompt ),
                        Auto.get().getString( R.string.briroto_configurator_destination_hint ),
                        Auto.get().getString( R.string.briroto_destination_nickname_hint ),
                        type,
                        isDestinationReadOnly( flags ),
                        isDestinationDeleteOnly( flags )
                );
            }
        }

        // Any type code not matched above falls through to null.
        return null;
    }

    /**
     * Wraps the row that create builds for the same type and flags.
     */
    public static EditableBrirotoConfigurationItem createEditableItem( int type, long flags )
    {
        EditableBrirotoConfigurationItem editableItem = new EditableBrirotoConfigurationItem( create( type, flags ) );

        // For destinations, the wrapper's hint is set to the nickname string, the same resource
        // create already used for the plain item's hint.
        if( type == BrirotoConfigurationItem.DESTINATION )
        {
            editableItem.setHint(
                    Auto.get().getString( R.string.briroto_destination_nickname_hint )
            );
        }

        return editableItem;
    }

    /**
     * Each predicate is true when its mask bit is set and ignores all other bits. For example,
     * flags 0x311 gives true for destination delete-only (0x200), destination read-only (0x100),
     * message read-only (0x10) and recipient read-only (0x1), and false for the rest.
     */
    public static boolean isDestinationDeleteOnly( long flags )
    {
        return 0L != (flags & 0x200L);
    }

    public static boolean isDestinationReadOnly( long flags )
    {
        return 0L != (flags & 0x100L);
    }

    public static boolean isDurationReadOnly( long flags )
    {
        return 0L != (flags & 0x1000L);
    }

    public static boolean isMessageDeleteOnly( long flags )
    {
        return 0L != (flags & 0x20L);
    }

    public static boolean isMessageReadOnly( long flags )
    {
        return 0L != (flags & 0x10L);
    }

    public static boolean isRecipientListDeleteOnly( long flags )
    {
        return 0L != (flags & 2L);
    }

    public static boolean isRecipientListReadOnly( long flags )
    {
        return 0L != (flags & 1L);
    }

    /**
     * The hide bits sit just above each row's delete-only bit (0x400 for destination, 0x40 for
     * message) and are independent of the read-only and delete-only bits.
     */
    public static boolean shouldHideDestination( long flags )
    {
        return 0L != (flags & 0x400L);
    }

    public static boolean shouldHideMessage( long flags )
    {
        return 0L != (flags & 0x40L);
    }
}
