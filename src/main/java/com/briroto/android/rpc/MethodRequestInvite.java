/*
 * Carries an invite request between the two sides. Call sends the requesting user, the ticket's
 * invite code and the ticket, and handle rebuilds them into a group member for the event sink.
 * When the code matches a pending request of a card member, the sender tags the user data with the
 * card's ID, and the receiver copies that ID onto the ticket. The protected hooks for reading and
 * setting the code, the card check and the event value let subclasses change those steps.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GGroupMemberPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

class MethodRequestInvite implements GRpcMethod
{
	/**
	 * Static, so the method name is available without an instance; getName delegates here.
	 */
	public static String name()
	{
		return(Helpers.staticString("request_invite"));
	}

	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		// Get briroto
		GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(arguments);

		// Get the user ticket
		GUserTicket userTicket = (GUserTicket)arguments.at(1);

		// 1) Write the user first
		GPrimitive from = CoreFactory.createPrimitive(2);
		GUser user = userTicket.getUser();
		MessageUser.encodeUser(user, from, true);

		// 2) grab the code
		GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
		// A ticket without a code produces no message at all.
		String code = getCode(ticket);
		if (null == code)
		{
			return;
		}

		// 3) Write the invite code
		GPrimitive invite = CoreFactory.createPrimitive(2);
		invite.put(Helpers.staticString("code"),code);
		
		// 4) Detect if the received invite is from a card member in a card and populate the
		//    card ID if so
		GCardMember cardMember = findCardMemberByRequestInviteCode(briroto,code);
		if(cardMember!=null)
		{
			// If the code belongs to a card member but the card check rejects it, the whole
			// request is dropped rather than sent without a card ID. Codes that match no card
			// member are sent as plain invites.
			if(!populateCardId(briroto, cardMember, from))
			{
				return;
			}
		}

		// 5) Write the ticket
		GPrimitive tick = CoreFactory.createPrimitive(2);
		// This encodes the same ticket whose code was read above.
		MessageTicket.encodeTicket(userTicket.getTicket(),tick);

		GPrimitive message = RpcMessages.createMessage(getName());

		// Construct the body
		GPrimitive body = CoreFactory.createPrimitive(2);
		body.put(Helpers.staticString("from"),from);
		body.put(Helpers.staticString("invite"), invite);
		body.put(Helpers.staticString("request"),tick);
		message.put(Helpers.staticString("body"),body);

		// Now send out!
		gateway.sendData(connection,message);
	}

	protected String getCode( GTicketPrivate ticket )
	{
		return ticket.getCode();
	}

	@Override
	public String getName()
	{
		return(name());
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		// Get the sink, so the invite can be delivered to our handler
		GEventListener consumer = RpcMessages.consumerUnpackSink(arguments);

		// Get the body
		GPrimitive body = message.get(Helpers.staticString("body"));
		if (null == body)
		{
			return;
		}

		// 1) first get the user
		GPrimitive userData = body.get(Helpers.staticString("from"));
		if(null==userData)
		{
			return;
		}
		GUserPrivate user = LibFactory.createUser();
		MessageUser.decodeUser(user, userData);

		// 2) next get the ticket
		GPrimitive tickData = body.get(Helpers.staticString("request"));
		if(null==tickData)
		{
			return;
		}
		GTicketPrivate ticket = LibFactory.createTicket(false);
		MessageTicket.decodeTicket(ticket,tickData);

		// 3) last grab the code
		GPrimitive inviteData = body.get(Helpers.staticString("invite"));
		if(null==inviteData)
		{
			return;
		}
		String code = inviteData.getString(Helpers.staticString("code"));
		if(null==code)
		{
			return;
		}
		// This runs after decodeTicket, so the invite code overwrites whatever code and ID the
		// decoded ticket carried.
		setCode(ticket, code);
		
		// 4) check if card ID exists
		GPrimitive card_id = userData.get(Helpers.staticString("card_id"));
		// card_id is read from the user block because that is where populateCardId placed it on
		// the sending side.
		if(null!=card_id)
		{
			ticket.appendData(0L, Helpers.staticString("card_id"), card_id);
		}

		GGroupMemberPrivate member = LibFactory.createGroupMember(user, ticket);
		consumer.eventsOccurred(null, 2, getConsumerEvent(), member);
	}
	
	/**
	 * Walks every card's members and returns the first member whose pending request carries this
	 * invite code. Members without a request are skipped. It returns null when there is no card
	 * manager or no match.
	 */
	private GCardMember findCardMemberByRequestInviteCode(GBrirotoPrivate briroto, String code)
	{
		GCardManager manager = briroto.getCardManager();
		if(manager!=null)
		{
			GArray<GCard> cards = manager.getCards();
			int size = cards.length();
			for(int i=0; i<size; ++i)
			{
				GCard card = cards.at(i);
				GArray<GCardMember> members = card.getMembers();
				int memberSize = members.length();
				for(int j=0; j<memberSize; ++j)
				{
					GCardMember member = members.at(j);
					GCardTicket request = member.getRequest();
					if(request!=null)
					{
						if(Helpers.safeEquals(request.getInviteCode(), code))
						{
							return member;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A null or empty recipient list means a general invite and counts as addressed to this side.
	 * Otherwise the card's own member ID must appear among the recipients. For example, recipients
	 * a and b with self ID b give true, while self ID c gives false.
	 */
	private boolean isSelfInvited(GCard card, GCardTicket cardTicket)
	{
		GArray<GCardMemberDescriptor> toList = cardTicket.getCardMembers();
		String selfCardMemberId = card.getSelfMember().getId();
		if(toList == null || toList.length() == 0)
		{
			// this is a general invite
			return true;
		}
		else
		{
			// this is a targeted invite to a specific invitee
			int size = toList.length();
			for(int i=0; i<size; ++i)
			{
				if(Helpers.safeEquals(toList.at(i).getId(),selfCardMemberId))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Returns false, leaving from untouched, when the request is not addressed to this card's own
	 * member or the card declines to reply. Only on success is card_id written into the user data
	 * that call then sends.
	 */
	protected boolean populateCardId(GBrirotoPrivate briroto, GCardMember cardMember,
			GPrimitive from)
	{
		GCardManager manager = briroto.getCardManager();
		String cardId = cardMember.getCardId();
		GCard card = manager.findCardByCardId(cardId);
		
		if(!isSelfInvited(card,cardMember.getRequest()))
		{
			return false;
		}
		
		// check if we should show this invite request
		if(!card.shouldReply(cardMember.getRequest()))
		{
			return false;
		}
		
		from.put(Helpers.staticString("card_id"),card.getId());
		return true;
	}
	
	/**
	 * The invite code serves as both the ticket's code and its ID.
	 */
	protected void setCode(GTicketPrivate ticket, String code)
	{
		ticket.setCode(code);
		ticket.setId(code);
	}
	
	/**
	 * This is the event value that handle passes to eventsOccurred for a received invite.
	 */
	protected int getConsumerEvent()
	{
		return 16384;
	}
}
