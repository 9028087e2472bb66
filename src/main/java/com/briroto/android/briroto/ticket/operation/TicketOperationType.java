/*
 * Each operation type carries the string resource id of its button label, read through
 * getOperationNameResId.
 */
package com.briroto.android.briroto.ticket.operation;

import com.briroto.android.auto.R;

public enum TicketOperationType
{
    SEND_NEW(R.string.briroto_configurator_button2_send),
    /**
     * Uses the same label resource as SEND_NEW.
     */
    SEND_FAVORITE(R.string.briroto_configurator_button2_send),
    EXPIRE(R.string.history_button_expire),
    ADD_15(R.string.history_button_add_15),
    RESEND(R.string.history_button_resend),
    /**
     * TicketOperation.create builds no operation for this type.
     */
    REQUEST(R.string.request_confirmation_button),
    CANCEL(R.string.common_cancel);

    private int mOperationNameResId;

    TicketOperationType(int nameResId)
    {
        mOperationNameResId = nameResId;
    }

    public int getOperationNameResId()
    {
        return mOperationNameResId;
    }
}
