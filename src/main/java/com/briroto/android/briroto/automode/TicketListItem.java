package com.briroto.android.briroto.automode;

import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.list.ListItem;

/**
 * A listItem that also holds TicketBuilder data
 */
public interface TicketListItem extends ListItem {

    /**
     * TicketBuilder accessor
     *
     * @return The ticketBuilder set on this object
     */
    public TicketBuilder getTicketBuilder();
}
