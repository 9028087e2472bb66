/*
 * Accumulates named parameters, each with an order number, through applyField, then turns them
 * into a ticket with applyParsed. applyField stores destination parts, a duration, a message and
 * per-order recipient fields as pending state. applyParsed builds a destination place and one
 * invite per usable recipient, adding them to a ticket it creates on first need. It then clears
 * the pending destination and recipients so the next batch starts fresh, while the ticket
 * persists.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;

public class UrlParserDepr implements GCommon
{
    /**
     * One pending recipient assembled from separate parameters; order is the number that ties a
     * recipient's type, address and name together.
     */
    protected static class ParsedRecipient implements GCommon
    {
        public String type;
        public String address;
        public String name;
        public int order;
    }

    // Recipient created with its parameter order. The nested comparator
    // sorts the recipient array by that order when enumerating the
    // invitations.
    private static class IndexedRecipient extends ParsedRecipient
    {
        public IndexedRecipient(int order)
        {
            // Default the ordering
            this.order = order;
        }

        public static class RecipientComparator implements Comparator
        {
            /**
             * The sign of the difference gives the ordering: orders 1 and 3 give -2, so 1 sorts
             * first.
             */
            public int compareOrder(ParsedRecipient lhs, ParsedRecipient rhs)
            {
                return (lhs.order - rhs.order);
            }

            /**
             * Both arguments must be ParsedRecipient instances, or the casts below throw
             * ClassCastException.
             */
            @Override
            public int compare(Object o1, Object o2) {
                /* Cast the incoming parameters */
                ParsedRecipient lhs = (ParsedRecipient) o1;
                ParsedRecipient rhs = (ParsedRecipient) o2;
                return compareOrder(lhs, rhs);
            }

        }

    }

    protected String              destType;
    protected String              destAddress;
    protected String              destName;
    protected String              message;
    /**
     * Milliseconds, set by whichever of dur_secs, dur_mins or dur_hrs was applied last.
     */
    protected long                durationMillis;
    /**
     * Created on first use by findRecipient and set back to null after applyParsed consumes it.
     */
    protected GVector<ParsedRecipient> recipients;
    /**
     * Created by applyParsed only when a destination or invite needs it, and kept afterwards, so
     * later batches add to the same ticket.
     */
    protected GTicketPrivate ticket;

    /**
     * Get-or-create by linear scan: rec_type with order 2 and then rec_addr with order 2 both land
     * on the same recipient, which the first call creates.
     */
    private ParsedRecipient findRecipient(int order)
    {
        if (null == recipients)
        {
            recipients = new GVector<ParsedRecipient>();
        }

        int length = recipients.length();
        for (int ii = 0; ii < length; ++ii)
        {
            ParsedRecipient partialRecipient = recipients.elementAt(ii);

            // check for a recipient previously added w/ same order as this one
            if (partialRecipient.order == order)
            {
                return partialRecipient;
            }
        }

        // add a recipient w/this order & return it
        ParsedRecipient newRecipient = new IndexedRecipient(order);
        recipients.addElement(newRecipient);
        return newRecipient;
    }

    /**
     * Parameter names match case-insensitively. True means the name was recognized and stored;
     * false leaves it for the caller. A repeated name overwrites the earlier value.
     */
    protected boolean applyField(String nameString, int order, String valueString)
    {
        if (nameString.equalsIgnoreCase("rec_type"))
        {
            findRecipient(order).type = valueString;
            return true;
        }

        if (nameString.equalsIgnoreCase("rec_addr"))
        {
            findRecipient(order).address = valueString;
            return true;
        }

        if (nameString.equalsIgnoreCase("rec_name"))
        {
            findRecipient(order).name = valueString;
            return true;
        }

        if (nameString.equalsIgnoreCase("dur_secs"))
        {
            durationMillis = ((long)(Helpers.toLong(valueString))) * 1000L;
            return true;
        }

        if (nameString.equalsIgnoreCase("dur_mins"))
        {
            // Example: dur_mins "5" gives 5 * 60 * 1000 = 300000 ms.
            durationMillis = ((long)(Helpers.toLong(valueString))) * 60L * 1000L;
            return true;
        }

        if (nameString.equalsIgnoreCase("dur_hrs"))
        {
            durationMillis = ((long)(Helpers.toLong(valueString))) * 60L * 60L * 1000L;
            return true;
        }

        if (nameString.equalsIgnoreCase("dest_type"))
        {
            destType = valueString;
            return true;
        }

        if (nameString.equalsIgnoreCase("dest_addr"))
        {
            destAddress = valueString;
            return true;
        }

        if (nameString.equalsIgnoreCase("dest_name"))
        {
            destName = valueString;
            return true;
        }

        if (nameString.equalsIgnoreCase("msg_text"))
        {
            message = valueString;
            return true;
        }

        return false;
    }

    protected void applyParsed()
    {
        // Any destination field starts this block, and all three are cleared at its end whatever
        // the outcome, so a rejected destination is logged and dropped.
        if (null != destType || null != destAddress || null != destName)
        {
            // An empty type is accepted like "geo"; any other type is logged and skipped without
            // reading the address.
            if (!Helpers.isEmpty(destType) && !destType.equalsIgnoreCase("geo"))
            {
                Debug.log(4, "[UrlParser] Unknown destination type: " + destType);
            }
            else if (!Helpers.isEmpty(destAddress))
            {
                // Parentheses are stripped and the rest is split on commas: "(37.5,-122.25)" gives
                // the tokens "37.5" and "-122.25". Any other token count leaves both coordinates
                // NaN.
                GVector<String> tokens = Helpers.split(destAddress.replace("(", "").replace(")", ""), ",");
                double lat = Double.NaN;
                double lng = Double.NaN;
                if (2 == tokens.length())
                {
                    lat = Helpers.toDouble(tokens.elementAt(0));
                    lng = Helpers.toDouble(tokens.elementAt(1));
                }
                GPlacePrivate place = (GPlacePrivate) BrirotoFactory.createPlace(lat, lng, null);
                // The place itself decides validity; when it reports no location, the address is
                // logged as invalid.
                if (place.hasLocation())
                {
                    if (null == destName)
                    {
                        // Without a dest_name, the place is named from its two coordinates joined
                        // by ", ".
                        destName = Helpers.toString(lat, 5) + ", " + Helpers.toString(lng, 5);
                    }
                    place.setName(destName);
                    if (null == ticket)
                    {
                        ticket = (GTicketPrivate) BrirotoFactory.createTicket(0L, null, null);
                    }
                    ticket.modify(-1L, null, place);
                }
                else
                {
                    Debug.log(4, "[UrlParser] Destination has invalid address: " + destAddress);
                }
            }
            else
            {
                Debug.log(4, "[UrlParser] Destination has no address");
            }

            destType = null;
            destAddress = null;
            destName = null;
        }

        if (null != recipients)
        {
            // Sorting by order makes invites follow parameter order, not arrival: recipients with
            // orders 3 then 1 are added as 1, 3.
            recipients.sort(new IndexedRecipient.RecipientComparator());
            int length = recipients.length();
            for (int ii = 0; ii < length; ++ii)
            {
                ParsedRecipient recipient = recipients.elementAt(ii);

                // A missing type keeps 0 and still produces an invite; a non-empty type outside
                // the list below is logged and that recipient is skipped.
                int recipientType = 0;
                if (!Helpers.isEmpty(recipient.type))
                {
                    if (recipient.type.equalsIgnoreCase("email"))
                    {
                        recipientType = 2;
                    }
                    else if (recipient.type.equalsIgnoreCase("sms"))
                    {
                        recipientType = 3;
                    }
                    else if (recipient.type.equalsIgnoreCase("twitter"))
                    {
                        recipientType = 4;
                    }
                    else if (recipient.type.equalsIgnoreCase("facebook"))
                    {
                        recipientType = 5;
                    }
                    else if (recipient.type.equalsIgnoreCase("evernote"))
                    {
                        recipientType = 10;
                    }
                    else if (recipient.type.equalsIgnoreCase("share"))
                    {
                        recipientType = 8;
                    }
                    else if (recipient.type.equalsIgnoreCase("clipboard"))
                    {
                        recipientType = 9;
                    }
                    else if (recipient.type.equalsIgnoreCase("link"))
                    {
                        recipientType = 6;
                    }
                    else if (recipient.type.equalsIgnoreCase("group"))
                    {
                        recipientType = 7;
                    }
                    else if (recipient.type.equalsIgnoreCase("account"))
                    {
                        recipientType = 1;
                    }
                    else
                    {
                        Debug.log(4, "[UrlParser] ParsedRecipient has unknown type: " + recipient.type);
                        continue;
                    }
                }

                // Email, sms, share, group and account recipients need an address; without one the
                // recipient is logged and skipped.
                if (2 == recipientType ||
                    3 == recipientType ||
                    8 == recipientType ||
                    7 == recipientType ||
                    1 == recipientType)
                {
                    if (Helpers.isEmpty(recipient.address))
                    {
                        Debug.log(4, "[UrlParser] ParsedRecipient has no address");
                        continue;
                    }
                }
                else if (5 == recipientType ||
                         4 == recipientType)
                {
                    // Drop any address and name for these types
                    recipient.address = null;
                    recipient.name    = null;
                }
                GInvite invite = BrirotoFactory.createInvite(recipientType, recipient.name, recipient.address);
                // The ticket is created here too, so recipients alone are enough to produce one.
                if (null == ticket)
                {
                    ticket = (GTicketPrivate) BrirotoFactory.createTicket(0L, null, null);
                }
                ticket.addInvite(invite);
            }
            // Clearing the list means the next applyField call starts a new set of recipients with
            // fresh orders.
            recipients = null;
        }
    }
}
