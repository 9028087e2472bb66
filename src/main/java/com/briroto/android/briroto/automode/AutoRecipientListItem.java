/*
 * Wraps one InviteBuilder as a ListItem that draws a recipient row with a photo, display name,
 * address and a fixed instructions line. getView uses the view-holder pattern: it inflates and
 * tags a new row only when the offered view carries no holder, then binds the invite's data on
 * every call. isBasicallyTheSameAs compares rows by their invites, and the recipient model uses it
 * to drop duplicate call-log entries.
 */
package com.briroto.android.briroto.automode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;
import com.briroto.android.briroto.list.ListItem;
import com.briroto.android.briroto.list.ListItemType;

public class AutoRecipientListItem implements ListItem
{
    /**
     * Assigned once in the constructor and read back through getInvite and isBasicallyTheSameAs.
     */
    private InviteBuilder invite;

    public AutoRecipientListItem(InviteBuilder invite)
    {
        this.invite = invite;
    }

    public InviteBuilder getInvite()
    {
        return this.invite;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent)
    {
        // A recycled view is reused only if it carries a holder under this tag key; any other view
        // is ignored and a fresh row is inflated.
        if (convertView == null || convertView.getTag(R.string.briroto_child_viewholder_tag) == null)
        {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rootView = inflater.inflate(R.layout.auto_request_detail_item, parent, false);
            viewHolder.photoView = (RoundedBrirotoImageView) viewHolder.rootView.findViewById(R.id.photo);
            viewHolder.nameView = (TextView) viewHolder.rootView.findViewById(R.id.name);
            viewHolder.phoneNumberView = (TextView) viewHolder.rootView.findViewById(R.id.phone_number);
            viewHolder.instructionsView = (TextView) viewHolder.rootView.findViewById(R.id.instructions);
            convertView = viewHolder.rootView;
            // The holder is stored under a resource-id key because View.setTag(int, Object)
            // requires an application resource id as the key.
            convertView.setTag(R.string.briroto_child_viewholder_tag, viewHolder);
            // Typefaces are set only when the row is created, because a recycled row keeps them.
            viewHolder.nameView.setTypeface(Auto.getAppTypeface());
            viewHolder.phoneNumberView.setTypeface(Auto.getAppTypeface());
            viewHolder.instructionsView.setTypeface(Auto.getAppTypeface());
        }

        // Read back from the tag so that new and recycled rows take the same binding path.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.string.briroto_child_viewholder_tag);
        BrirotoHelpers.setTextAndVisibility(viewHolder.nameView, this.invite.getDisplayName(false));
        BrirotoHelpers.setTextAndVisibility(viewHolder.phoneNumberView, this.invite.getDisplayAddress());
        BrirotoHelpers.setPhoto(viewHolder.photoView, this.invite, true);
        // The instructions format gets the request_confirmation_button string substituted into its
        // placeholder. The result is the same for every row and every call.
        BrirotoHelpers.setText(viewHolder.instructionsView, String.format(Auto.get().getString(R.string.auto_button_instructions),
                Auto.get().getString(R.string.request_confirmation_button)));
        return convertView;
    }

    @Override
    public int getViewType()
    {
        // Every instance reports the ITEM ordinal as its view type, so an adapter may recycle any
        // of these rows for another.
        return ListItemType.ITEM.ordinal();
    }

    /**
     * Two rows match when their invites match; that must not be null.
     */
    public boolean isBasicallyTheSameAs(AutoRecipientListItem that)
    {
        return this.invite.isBasicallyTheSameAs(that.getInvite());
    }

    /**
     * Cached on the row through its tag, so findViewById runs only once per inflated row.
     */
    static class ViewHolder
    {
        View rootView;
        RoundedBrirotoImageView photoView;
        TextView nameView;
        TextView phoneNumberView;
        TextView instructionsView;
    }
}
