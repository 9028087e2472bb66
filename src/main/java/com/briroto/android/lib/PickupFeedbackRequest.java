/*
 * Sends pickup feedback as a JSON body containing a rating, a contact flag, an optional comment
 * and one identifier for the pickup.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class PickupFeedbackRequest extends BaseApiRequest
{
    public PickupFeedbackRequest(RequestListener listener, String requestInviteCode, String foreignId, int customerRating, String customerComment, boolean canContactCustomer)
    {
        this.listener = listener;
        this.requestInviteCode = requestInviteCode;
        this.foreignId = foreignId;
        this.customerRating = customerRating;
        this.customerComment = customerComment;
        this.canContactCustomer = canContactCustomer;
    }

    /**
     * @see com.briroto.android.lib.BaseApiRequest#methodType()
     */
    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public String post()
    {
        GPrimitive feedback = new Primitive(2);
        // Exactly one identifier is sent: foreign_id when Helpers.isEmpty reports it non-empty,
        // otherwise request_invite_code, even if that value is empty too. For example, a foreignId
        // of "" and a code of "AB12" sends request_invite_code AB12.
        if (!Helpers.isEmpty(foreignId))
        {
            feedback.put(Helpers.staticString("foreign_id"), foreignId);
        }
        else
        {
            feedback.put(Helpers.staticString("request_invite_code"), requestInviteCode);
        }
        
        // The rating and the contact flag are always written, whatever their values, including a
        // rating of 0.
        feedback.put(Helpers.staticString("customer_rating"),customerRating);
        feedback.put(Helpers.staticString("can_contact_customer"), canContactCustomer);
        
        // When the comment is empty, the comment key is left out entirely rather than sent as an
        // empty string.
        if ( !Helpers.isEmpty(customerComment) )
        {
            feedback.put(Helpers.staticString("customer_comment"), customerComment);
        }
        
        return JsonSerializer.toString(feedback);
    }


    /**
     * @see com.briroto.android.lib.BaseApiRequest#url(StringBuilder)
     */
    @Override
    public boolean url(StringBuilder url)
    {
        url.append("pickup/feedback");
        return false;
    }

    private String requestInviteCode;
    private String foreignId;
    private int customerRating;
    private String customerComment;
    private boolean canContactCustomer;
}
