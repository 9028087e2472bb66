package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Invite helpers shared by the invite requests and parsers.
 */
class InviteUtils
{
    public static String typeName(int type)
    {
        return InviteImpl.typeEnumToString(type);
    }

    /**
     * Account, email, twitter, facebook, group and evernote invites are delivered by the server.
     */
    public static boolean isServerSendType(int type)
    {
        switch (type)
        {
            // 10 is evernote. Sms (3) is left out here, and canServerSend() decides it instead.
            case 1: case 2: case 4: case 5: case 7: case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the server sends sms invites: always in server mode, never in device mode, and by
     * default only when the device cannot send sms itself.
     */
    public static boolean canServerSend(GBrirotoPrivate briroto)
    {
        // Mode 3 is server, 2 is device, and any other value falls back to what the device can do.
        int mode = briroto.getSmsSendMode();
        if (3 == mode)
        {
            return true;
        }
        if (2 == mode)
        {
            return false;
        }
        return 1 != briroto.canDeviceSendSms();
    }

    /**
     * Server invite status to BrirotoConstants.INVITE_STATE_*; unknown text gives 0.
     */
    public static int parseStatus(String status)
    {
        // Each name's index is its state number, for example "succeeded" 4 and "failed_to_send" 8,
        // so the order must match INVITE_STATE_*.
        String[] names = { Helpers.staticString("none"), Helpers.staticString("server_sending"),
            Helpers.staticString("client_sending"), Helpers.staticString("need_to_send"),
            Helpers.staticString("succeeded"), Helpers.staticString("deleting"), Helpers.staticString("deleted"),
            Helpers.staticString("failed_to_create"), Helpers.staticString("failed_to_send"),
            Helpers.staticString("failed_to_delete") };
        for (int ii = 0; ii < names.length; ++ii)
        {
            if (names[ii].equalsIgnoreCase(status))
            {
                return ii;
            }
        }
        // Short forms: "sent" counts as succeeded (4) and "failed" as failed to send (8).
        if (Helpers.staticString("sent").equalsIgnoreCase(status))
        {
            return 4;
        }
        if (Helpers.staticString("failed").equalsIgnoreCase(status))
        {
            return 8;
        }
        return 0;
    }

    /**
     * Copies the parsed invite into the target (when they differ), guesses a missing type from the
     * address, falls back to the address for a missing name and attaches the briroto instance.
     */
    public static void updateInvite(GBrirotoPrivate briroto, GInvitePrivate source, GInvitePrivate target)
    {
        // Brand, reference, message, ticket id, person and error are not copied, and a null avatar
        // never clears the target's avatar.
        if (source != target)
        {
            target.setType(source.getType());
            target.setSubtype(source.getSubtype());
            target.setName(source.getName());
            target.setAddress(source.getAddress());
            target.setCode(source.getCode());
            target.setUrl(source.getUrl());
            target.setText(source.getText());
            target.setState(source.getState());
            target.setCreatedTime(source.getCreatedTime());
            target.setViewers(source.getViewers());
            target.setViewing(source.getViewing());
            target.setLastViewTime(source.getLastViewTime());
            if (null != source.getAvatar())
            {
                target.setAvatar(source.getAvatar());
            }
        }
        // These fix-ups run even when source and target are the same invite.
        if (0 == target.getType())
        {
            target.setType(InviteImpl.guessType(target.getAddress()));
        }
        if (Helpers.isEmpty(target.getName()) && !Helpers.isEmpty(target.getAddress()))
        {
            target.setName(target.getAddress());
        }
        if (null != briroto)
        {
            target.setBriroto(briroto);
        }
    }
}
