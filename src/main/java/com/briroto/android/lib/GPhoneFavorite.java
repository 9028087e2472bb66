package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

/**
 * A frequently used phone contact.
 */
public interface GPhoneFavorite extends GCommon
{
    String getName();
    String getNumber();
    /**
     * The rank is an int.
     */
    int getMonthlyUseRank();
    /**
     * A new ticket with an sms invite to this number.
     */
    GTicket toTicket();
}
