/*
 * Shows a TicketBuilder as one list row. getView inflates a fresh detail layout and fills its
 * name, duration, message, destination, instructions and photo from the builder. getTicketBuilder
 * hands the same builder back to whoever acts on the row, and every row reports the ITEM view
 * type.
 */
package com.briroto.android.briroto.automode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;
import com.briroto.android.briroto.list.ListItemType;

/**
 * A list item that contains shortcut information.
 * Implements {@link TicketListItem} so that this list item class can contain a {@link TicketBuilder}
 */
public class AutoShortcutListItem implements TicketListItem {

    /**
     * May be null, in which case getView yields no view.
     */
    TicketBuilder ticketBuilder;

    /**
     * Constructor.
     *
     * @param ticketBuilder The {@link TicketBuilder} which holds the shortcut information
     */
    public AutoShortcutListItem(TicketBuilder ticketBuilder) {
        this.ticketBuilder = ticketBuilder;
    }

    /**
     * {@inheritDoc}
     *
     * @return A {@link TicketBuilder} which holds shortcut information
     */
    @Override
    public TicketBuilder getTicketBuilder() {
        return ticketBuilder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A null builder gives back null instead of a view, so callers adding the result to a
        // container must allow for it.
        if (ticketBuilder == null) {
            return null;
        }
        // convertView is not reused; each call inflates a new row.
        View v = inflater.inflate(R.layout.favorite_auto_ticket_detail_layout, parent, false);

        TextView nameView = (TextView) v.findViewById(R.id.name);
        TextView durationView = (TextView) v.findViewById(R.id.duration);
        TextView messageView = (TextView) v.findViewById(R.id.message);
        TextView destinationView = (TextView) v.findViewById(R.id.destination);
        TextView instructionsView = (TextView) v.findViewById(R.id.instructions);

        // The shortcut name wins; only when it is null are the invite names shown.
        BrirotoHelpers.setText(nameView, ticketBuilder.getShortcutName() != null ? ticketBuilder.getShortcutName() : ticketBuilder.getInviteNames());
        BrirotoHelpers.setTextAndVisibility(durationView, BrirotoHelpers.getPrettyDurationString(ticketBuilder.getDurationMs()));
        BrirotoHelpers.setTextAndVisibility(messageView, ticketBuilder.getMessage());
        // A missing destination becomes an empty string, so getDescription is never called on
        // null.
        BrirotoHelpers.setTextAndVisibility(destinationView, ticketBuilder.getDestination() == null ? "" : ticketBuilder.getDestination().getDescription());
        nameView.setTypeface(Auto.getAppTypeface());
        durationView.setTypeface(Auto.getAppTypeface());
        messageView.setTypeface(Auto.getAppTypeface());
        destinationView.setTypeface(Auto.getAppTypeface());
        instructionsView.setTypeface(Auto.getAppTypeface());
        // The send instructions string is inserted into the button instructions format string.
        instructionsView.setText(String.format(Auto.get().getString(R.string.auto_button_instructions), Auto.get().getString(R.string.auto_send_instructions)));
        BrirotoHelpers.setPhoto((RoundedBrirotoImageView) v.findViewById(R.id.photo), ticketBuilder, true);

        return v;
    }

    /**
     * {@inheritDoc}
     *
     * @return The list view type that this item belongs to
     */
    @Override
    public int getViewType() {
        // Shortcut rows use the same ITEM ordinal as plain list items, so an adapter keyed on view
        // type treats them alike.
        return ListItemType.ITEM.ordinal();
    }
}
