/*
 * Builds the row view for one ticket in the auto-mode history list. The row's look depends on the
 * reference ticket's state: state 16 gets the active green styling, a "manage" instruction and the
 * remaining time, while every other state, or no reference ticket, gets the plain styling, a
 * "send" instruction and the full duration. Strings, colors, drawables and the typeface all come
 * from the Auto singleton. The favorite flag only decides whether the favorite icon is shown.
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
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;
import com.briroto.android.briroto.list.ListItemType;

/**
 * TicketListItem subclass representing the historical items displayed in the history list in auto mode.
 * Active tickets are shown with their remaining time.
 *
 */
public class AutoHistoryListItem implements TicketListItem
{
    // region Instance Fields

    TicketBuilder ticketBuilder;
    /**
     * Can be changed through setFavorite, but it is read only while getView builds a row, so a
     * change shows up the next time the row is built.
     */
    private boolean favorite;

    // endregion

    // region Constructors

    public AutoHistoryListItem(TicketBuilder ticketBuilder, boolean isFavorite)
    {
        this.ticketBuilder = ticketBuilder;
        this.favorite = isFavorite;
    }

    // endregion

    // region Implementations

    @Override
    public TicketBuilder getTicketBuilder()
    {
        return ticketBuilder;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent)
    {
        // A null builder yields a null view, so callers must cope with a missing row.
        if (ticketBuilder == null)
        {
            return null;
        }

        String actionString;
        // The row is inflated with attachToRoot false, so the list adds it to the parent itself.
        View result = inflater.inflate(R.layout.favorite_auto_ticket_detail_layout, parent, false);
        TextView nameView = (TextView)result.findViewById(R.id.name);
        TextView durationView = (TextView)result.findViewById(R.id.duration);
        TextView messageView = (TextView)result.findViewById(R.id.message);
        TextView destinationView = (TextView)result.findViewById(R.id.destination);
        TextView instructionView = (TextView)result.findViewById(R.id.instructions);

        // The name always goes through setText, while message and destination use
        // setTextAndVisibility; a null destination is passed as an empty string.
        BrirotoHelpers.setText(nameView, ticketBuilder.getInviteNames());
        BrirotoHelpers.setTextAndVisibility(messageView, ticketBuilder.getMessage());
        BrirotoHelpers.setTextAndVisibility(destinationView, ticketBuilder.getDestination() == null ? "" : ticketBuilder.getDestination().getDescription());

        // The app typeface is set on all five text views, in both the active and inactive cases.
        nameView.setTypeface(Auto.getAppTypeface());
        durationView.setTypeface(Auto.getAppTypeface());
        messageView.setTypeface(Auto.getAppTypeface());
        destinationView.setTypeface(Auto.getAppTypeface());
        instructionView.setTypeface(Auto.getAppTypeface());

        // 16 is the active ticket state
        if (ticketBuilder.getReferenceTicket() == null || ticketBuilder.getReferenceTicket().getState() != 16)
        {
            // Inactive row: the instruction offers sending, and the duration shown is the ticket's
            // full duration. This branch also runs when getReferenceTicket() is null, and the
            // duration is then passed as an empty string.
            actionString = String.format(Auto.get().getString(R.string.auto_button_instructions), Auto.get().getString(R.string.auto_send_instructions));

            // Inactive styling: the plain history background, detail text colors and a dark blue
            // instruction line.
            result.setBackgroundDrawable(Auto.get().getResources().getDrawable(R.drawable.history_item_background));
            nameView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_mode_item_details_title_text));
            destinationView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_mode_item_details_text));
            durationView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_mode_item_details_text));
            messageView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_mode_item_details_text));
            instructionView.setTextColor(Auto.get().getResources().getColorStateList(R.color.briroto_brand_auto_dark_blue_text));
            BrirotoHelpers.setTextAndVisibility(durationView, ticketBuilder.getReferenceTicket() == null ? "" : BrirotoHelpers.getPrettyDurationString(ticketBuilder.getReferenceTicket().getDuration()));
        }
        else
        {
            // The same instruction format string as the inactive case, filled with the manage text
            // instead of the send text.
            actionString = String.format(Auto.get().getString(R.string.auto_button_instructions), Auto.get().getString(R.string.auto_manage_instructions));
            // Active styling: the active background and a green palette, with the name and
            // instruction in the darker green.
            result.setBackgroundDrawable(Auto.get().getResources().getDrawable(R.drawable.history_item_background_active));
            nameView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_dark_green_text));
            destinationView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_green_text));
            durationView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_green_text));
            messageView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_green_text));
            instructionView.setTextColor(Auto.get().getResources().getColorStateList(R.color.auto_dark_green_text));
            // Active row: the remaining time is the expire time minus the current Briroto time.
            // For example, an expire time of 900000 with a Briroto time of 600000 shows 300000.
            BrirotoHelpers.setTextAndVisibility(durationView, BrirotoHelpers.getPrettyDurationString(ticketBuilder.getReferenceTicket().getExpireTime() - RpcDatastore.instance().getBrirotoTime()));
        }

        // Set once after the branch, whichever instruction text it chose.
        instructionView.setText(actionString);

        RoundedBrirotoImageView photoView = (RoundedBrirotoImageView)result.findViewById(R.id.photo);
        // The avatar is drawn from the whole ticket builder.
        BrirotoHelpers.setPhoto(photoView, ticketBuilder, true);

        View favoriteView = result.findViewById(R.id.favorite_icon);
        // The icon is shown or hidden explicitly either way, so the row's layout default has no
        // effect.
        if (isFavorite())
        {
            BrirotoHelpers.setVisibility(favoriteView, View.VISIBLE);
        }
        else
        {
            BrirotoHelpers.setVisibility(favoriteView, View.GONE);
        }

        return result;
    }

    @Override
    public int getViewType()
    {
        // Every history row reports the ITEM view type, so the list treats all rows alike.
        return ListItemType.ITEM.ordinal();
    }

    // endregion

    // region Getters/Setters

    public boolean isFavorite()
    {
        return favorite;
    }

    /**
     * Changing this does not redraw a row that is already built.
     */
    public void setFavorite(boolean favorite)
    {
        this.favorite = favorite;
    }

    // endregion
}
