/*
 * Turns typed calls into named RPC requests: each helper picks a fixed method name, packs its
 * arguments with RpcMessages.packParameters and hands them to a GRpcComponent. Most go through the
 * static invoke at the end, which drops the call when the component is null. The send and notify
 * helpers that take a GConnection instead use the component's three-argument invoke, naming the
 * target connection. Scalars are wrapped with CoreFactory.createPrimitive, while model objects
 * such as tickets and cards are passed as they are, and helpers with no arguments send a null
 * list.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GTicketPrivate;

@SuppressWarnings("unused")
public class RpcMethods {

    public static void stopWatchingUser(GRpcComponent item, GUser data)
    {
        // The user is dereferenced before invoke's null check, so it must be non-null even when
        // item is null; only its id is sent.
        invoke(item, Helpers.staticString("stop_watching_user"), RpcMessages.packParameters(data.getId()));
    }

    public static void getPhoneFavorites(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_phone_favorites"), null);
    }

    public static void dismissNotification(GRpcComponent item, GBriroto briroto, int id, String type)
    {
        // Calls item.invoke directly rather than the null-checking helper, so item must be
        // non-null; the int id is widened to long before wrapping, e.g. 7 becomes the primitive
        // 7L.
        item.invoke(Helpers.staticString("dismiss_notification"), RpcMessages.packParameters
                (
                        briroto,
                        CoreFactory.createPrimitive((long)id),
                        type
                ));
    }

    public static void expireTicket(GRpcComponent item, GTicket ticket)
    {
        // A null ticket sends the request with a null parameter list instead of reading its id.
        invoke(item, Helpers.staticString("expire_ticket"), ticket == null ? null : RpcMessages.packParameters(ticket.getId()));
    }

    public static void getCalendarEvents(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_calendar_events"), null);
    }

    public static void getCallLog(GRpcComponent item, long duration)
    {
        // The duration is wrapped as a long primitive exactly as given; no unit conversion happens
        // here.
        invoke(item, Helpers.staticString("get_call_log"), RpcMessages.packParameters
                (
                        CoreFactory.createPrimitive(duration)
                ));
    }

    public static void getCardDetails(GRpcComponent item, GCard card, boolean users, boolean tickets)
    {
        // Sends the card object itself, followed by two boolean primitives in users-then-tickets
        // order.
        invoke(item, Helpers.staticString("get_card_details"), RpcMessages.packParameters
                (
                        card,
                        CoreFactory.createPrimitive(users),
                        CoreFactory.createPrimitive(tickets)
                ));
    }

    public static void getCards(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_cards"), null);
    }

    public static void getDestinations(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_destinations"), null);
    }

    public static void getFavorites(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_favorites"), null);
    }

    public static void getInviteAvatar(GRpcComponent item, GInvite invite)
    {
        if (item == null)
        {
            return;
        }

        // Looks in the component's object cache first, using the key MethodInviteAvatar derives
        // from the invite.
        GImage img = (GImage)(item.getObjectCache(null).extract(MethodInviteAvatar.getInviteAvatarUri((invite))));
        // On a hit, the avatar is set on the invite (which must be a GInvitePrivate for the cast),
        // listeners get type 2 code 32 with the invite at once, and no request is sent; on a miss,
        // the avatar is requested over RPC.
        if (img != null)
        {
            ((GInvitePrivate)invite).setAvatar(img);
            item.eventsOccurred(null, 2, 32, invite);
        }
        else
        {
            invoke(item, Helpers.staticString("get_invite_avatar"), RpcMessages.packParameters(invite));
        }
    }

    public static void getLocationUpdates(GRpcComponent item, String sinceId, String destination, String ticket)
    {
        // The three strings are each wrapped as a primitive, in the order since-id, destination,
        // ticket.
        invoke(item, Helpers.staticString("get_location_updates"), RpcMessages.packParameters
                (
                        CoreFactory.createPrimitive(sinceId),
                        CoreFactory.createPrimitive(destination),
                        CoreFactory.createPrimitive(ticket)
                ));
    }

    public static void getPendingNotifications(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_pending_notifications"), null);
    }

    public static void getRecentTickets(GRpcComponent item, boolean active, boolean expired)
    {
        invoke(item, Helpers.staticString("get_recent_tickets"), RpcMessages.packParameters
                (
                        CoreFactory.createPrimitive(active),
                        CoreFactory.createPrimitive(expired)
                ));
    }

    public static void getSelfUser(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_self_user"), null);
    }

    public static void getSharingState(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_sharing_state"), null);
    }

    public static void getSocialTokens(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_social_tokens"), null);
    }

    public static void getSystemHealth(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("get_system_health"), null);
    }

    public static void getUserAvatar(GRpcComponent item, GUser user)
    {
        invoke(item, Helpers.staticString("get_user_avatar"), RpcMessages.packParameters
                (
                        user.getId()
                ));
    }

    public static void getUserSnapshot(GRpcComponent item, GUser user, int limit, int extra, String destIds)
    {
        // The user id goes first, unwrapped; the two ints are widened to long before wrapping.
        invoke(item, Helpers.staticString("get_user_snapshot"), RpcMessages.packParameters
                (
                        user.getId(),
                        CoreFactory.createPrimitive((long)limit),
                        CoreFactory.createPrimitive((long)extra),
                        CoreFactory.createPrimitive(destIds)
                ));
    }

    public static void getUsers(GRpcComponent item)
    {
        // Sends fixed arguments: the string standalone and false, both wrapped as primitives.
        invoke(item, Helpers.staticString("get_users"), RpcMessages.packParameters
                (
                        CoreFactory.createPrimitive(Helpers.staticString("standalone")),
                        CoreFactory.createPrimitive(false)
                ));
    }

    public static void modifyTicket(GRpcComponent item, GTicket ticket, long duration)
    {
        invoke(item, Helpers.staticString("modify_ticket"), RpcMessages.packParameters
                (
                        ticket,
                        CoreFactory.createPrimitive(duration)
                ));
    }

    public static void requestToCard(GRpcComponent item, GCard card, GTicket ticket, GArray<GCardMemberDescriptor> invites)
    {
        // The invites array is packed as one element, so the list has three entries: card, ticket,
        // invites.
        invoke(item, Helpers.staticString("request_to_card"), RpcMessages.packParameters(card, ticket, invites));
    }

    public static void responseToRequestInvite(GRpcComponent item, GUserTicket ticket, boolean accept)
    {
        // The cast requires getTicket to return a GTicketPrivate or it throws ClassCastException;
        // only the ticket code and the accept flag are sent.
        GTicket tick = (GTicketPrivate)ticket.getTicket();
        invoke(item, Helpers.staticString("request_invite_response"), RpcMessages.packParameters
                (
                        tick.getCode(),
                        CoreFactory.createPrimitive(accept)
                ));
    }

    public static void responseToTicketInvite(GRpcComponent item, GUserTicket ticket, boolean accept)
    {
        // Same layout as the request-invite response, code then accept flag, but the ticket is
        // read without a cast.
        GTicket tick = ticket.getTicket();
        invoke(item, Helpers.staticString("ticket_invite_response"), RpcMessages.packParameters
                (
                        tick.getCode(),
                        CoreFactory.createPrimitive(accept)
                ));
    }

    public static void sendConsumerLocationData(GRpcComponent item, GTicket ticket)
    {
        invoke(item, Helpers.staticString("consumer_location_data"), RpcMessages.packParameters(ticket));
    }

    public static void sendErrorResponse(GRpcComponent item, GConnection conn, GArray<Object> args)
    {
        // Passes args through unchanged; the caller builds the whole error list.
        item.invoke(conn, Helpers.staticString("error_response"), args);
    }

    public static void sendFavoritesList(GRpcComponent item, GBriroto briroto, GConnection conn)
    {
        // Only the briroto is packed; the connection goes to the component's connection-taking
        // invoke.
        item.invoke(conn, Helpers.staticString("favorites_list"), RpcMessages.packParameters(briroto));
    }

    public static void sendInviteAvatar(GRpcComponent item, GBriroto briroto, GConnection conn, GInvite invite)
    {
        item.invoke(conn, Helpers.staticString("invite_avatar"), RpcMessages.packParameters
                (
                        briroto,
                        invite
                ));
    }

    public static void sendRequest(GRpcComponent item, GTicket ticket)
    {
        invoke(item, Helpers.staticString("send_request"), RpcMessages.packParameters(ticket));
    }

    public static void sendSocialTokens(GRpcComponent item, GConnection conn, GArray<Object> tokens)
    {
        // The tokens array is itself the parameter list, not wrapped in another list.
        item.invoke(conn, Helpers.staticString("social_tokens_list"), tokens);
    }

    public static void sendTicket(GRpcComponent item, GTicket ticket)
    {
        invoke(item, Helpers.staticString("send_ticket"), RpcMessages.packParameters(ticket));
    }

    public static void setBatteryForce(GRpcComponent item)
    {
        invoke(item, Helpers.staticString("set_battery_force"), null);
    }

    public static void shareToCard(GRpcComponent item, GCard card, GTicket ticket)
    {
        invoke(item, Helpers.staticString("share_to_card"), RpcMessages.packParameters
                (
                        card,
                        ticket
                ));
    }

    public static void stopSharingToCard(GRpcComponent item, GCard card)
    {
        invoke(item, Helpers.staticString("stop_sharing_to_card"), RpcMessages.packParameters
                (
                        card
                ));
    }

    public static void notifyOnRequestInvite(GRpcComponent item, GConnection conn, GBriroto briroto, GUserTicket ticket)
    {
        // Both invite notices use the layout briroto then user ticket, matching the provider
        // indexes, where the briroto sits at index 0.
        item.invoke(conn, Helpers.staticString("request_invite"), RpcMessages.packParameters(briroto, ticket));
    }

    public static void notifyOnTicketInvite(GRpcComponent item, GConnection conn, GBriroto briroto, GUserTicket ticket)
    {
        item.invoke(conn, Helpers.staticString("ticket_invite"), RpcMessages.packParameters(briroto, ticket));
    }

    public static void invoke(GRpcComponent item, final String method, final GArray<Object> parameters)
    {
        // A null component turns any helper routed here into a silent no-op.
        if (item == null)
        {
            return;
        }

        item.invoke(method, parameters);
    }
}
