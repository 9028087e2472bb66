/*
 * Models one row of the send wizard's configuration list: an icon, a prompt, a value with a hint,
 * a type code from the GROUP_NAME to DESTINATION constants, and read-only and delete-only flags.
 * It can be written to a Parcel and rebuilt through CREATOR. As a ListItem it renders itself
 * through getView, which inflates a row layout once, caches a ValueViewHolder in the view's tag,
 * and then binds icon, prompt, value and hint on every call. bindViewHolder and updateTypeface are
 * protected, so subclasses with other holders can reuse the icon and prompt binding and the
 * empty-value styling.
 */
package com.briroto.android.briroto.sendwizard;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.list.ListItem;
import com.briroto.android.briroto.list.ListItemType;
import com.briroto.android.lib.Debug;

public class BrirotoConfigurationItem implements Parcelable, ListItem
{

    /**
     * Row type codes stored in type; TicketConfigurationItemFactory.create switches on these
     * values to choose each row's icon, strings and flags.
     */
    public static final int GROUP_NAME = 1;
    public static final int RECIPIENTS = 2;
    public static final int DURATION = 3;
    public static final int MESSAGE = 4;
    public static final int DESTINATION = 5;
    private int iconResourceId;
    private boolean readOnly = false;
    private boolean deleteOnly = false;
    /**
     * Optional drawable set through setIcon; when it is non-null, bindViewHolder uses it instead
     * of iconResourceId.
     */
    private Drawable icon;
    private String prompt;
    private String value;
    private String hint;
    private int type;

    public BrirotoConfigurationItem( int iconResourceId, String prompt, String value, String hint, int type, boolean readOnly, boolean deleteOnly )
    {
        this.setIconResourceId( iconResourceId );
        this.setPrompt( prompt );
        this.setValue( value );
        this.setHint( hint );
        this.setType( type );
        this.setReadOnly( readOnly );
        this.setDeleteOnly( deleteOnly );
    }

    public BrirotoConfigurationItem( int iconResourceId, String prompt, String value, String hint, int type )
    {
        this( iconResourceId, prompt, value, hint, type, false, false );
    }

    public static final Parcelable.Creator<BrirotoConfigurationItem> CREATOR = new Parcelable.Creator<BrirotoConfigurationItem>()
    {
        @Override
        public BrirotoConfigurationItem createFromParcel( Parcel source )
        {
            return new BrirotoConfigurationItem( source );
        }

        @Override
        public BrirotoConfigurationItem[] newArray( int size )
        {
            return new BrirotoConfigurationItem[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, three strings, int,
     * byte); changing one side without the other misaligns every later field.
     */
    public BrirotoConfigurationItem( Parcel parcel )
    {
        this.iconResourceId = parcel.readInt();
        this.prompt = parcel.readString();
        this.value = parcel.readString();
        this.hint = parcel.readString();
        this.type = parcel.readInt();
        // Any non-zero byte means true, matching the 1 or 0 written by writeToParcel.
        this.readOnly = (parcel.readByte() != 0);
    }

    private void setDeleteOnly( boolean deleteOnly )
    {
        this.deleteOnly = deleteOnly;
    }

    private void setType( int type )
    {
        this.type = type;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int i )
    {
        parcel.writeInt( this.iconResourceId );
        parcel.writeString( this.prompt );
        parcel.writeString( this.value );
        parcel.writeString( this.hint );
        parcel.writeInt( this.type );
        parcel.writeByte( (byte) (this.readOnly ? 1 : 0) );
    }

    /**
     * Binds the views shared by all row holders. An explicitly set Drawable wins; otherwise the
     * icon is loaded by resource id, and a Resources.NotFoundException is logged through Debug.ex
     * instead of propagating to the caller.
     */
    protected void bindViewHolder( BaseConfigurationViewHolder holder )
    {
        if( null != this.icon )
        {
            holder.iconView.setImageDrawable( this.icon );
        }
        else
        {
            try
            {
                holder.iconView.setImageResource( this.getIconResourceId() );
            }
            catch( Resources.NotFoundException exception )
            {
                Debug.ex( exception, true );
            }
        }

        holder.promptView.setText( this.getPrompt() );
    }

    /**
     * Styles the value view by what it currently shows: italic when it is empty, so the hint
     * appears italic, and normal once there is text. Call it after the text is set.
     */
    protected void updateTypeface( TextView valueView )
    {
        if( TextUtils.isEmpty( valueView.getText() ) )
        {
            valueView.setTypeface( null, Typeface.ITALIC );
        }
        else
        {
            valueView.setTypeface( null, Typeface.NORMAL );
        }
    }

    public String getHint()
    {
        return this.hint;
    }

    public int getIconResourceId()
    {
        return this.iconResourceId;
    }

    public String getPrompt()
    {
        return this.prompt;
    }

    public int getType()
    {
        return this.type;
    }

    public String getValue()
    {
        return this.value;
    }

    @Override
    public View getView( LayoutInflater inflater, View convertView, ViewGroup parent )
    {
        if( null == convertView )
        {
            // Inflated without a parent, so layout_ attributes on the layout's root are not turned
            // into LayoutParams here.
            convertView = inflater.inflate( R.layout.send_briroto_configuration_item_layout, null );

            ValueViewHolder holder = new ValueViewHolder();
            holder.iconView = (ImageView) convertView.findViewById( R.id.configuration_item_icon );
            holder.promptView = (TextView) convertView.findViewById( R.id.configuration_item_text_prompt );
            holder.valueView = (TextView) convertView.findViewById( R.id.configuration_item_text_value );

            // Fonts are applied once per inflated view, not on each bind.
            holder.promptView.setTypeface( Auto.getAppTypeface() );
            holder.valueView.setTypeface( Auto.getAppTypefaceBold() );


            convertView.setTag( holder );
        }

        ValueViewHolder holder = (ValueViewHolder) convertView.getTag();

        this.bindViewHolder( holder );
        // Forced visible on every bind, whatever state a reused view carried.
        holder.valueView.setVisibility( View.VISIBLE );
        BrirotoHelpers.setText( holder.valueView, this.getValue() );
        holder.valueView.setHint( this.getHint() );

        // Must follow setText so the style reflects the new value rather than the old one.
        this.updateTypeface( holder.valueView );

        return convertView;
    }

    @Override
    public int getViewType()
    {
        // Every instance reports the same ITEM view type, so rows of any configuration type can be
        // recycled for one another.
        return ListItemType.ITEM.ordinal();
    }

    public boolean isDeleteOnly()
    {
        return this.deleteOnly;
    }

    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    public void setHint( String hint )
    {
        this.hint = hint;
    }

    public void setIcon( Drawable icon )
    {
        this.icon = icon;
    }

    public void setIconResourceId( int iconResourceId )
    {
        this.iconResourceId = iconResourceId;
    }

    public void setPrompt( String prompt )
    {
        this.prompt = prompt;
    }

    public void setReadOnly( boolean readOnly )
    {
        this.readOnly = readOnly;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    /**
     * Holder cached in the row view's tag by getView; adds the value text to the shared icon and
     * prompt views.
     */
    static class ValueViewHolder extends BaseConfigurationViewHolder
    {
        TextView valueView;
    }

    protected static class BaseConfigurationViewHolder
    {
        ImageView iconView;
        TextView promptView;
    }
}
