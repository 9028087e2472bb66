/*
 * Wraps a configuration item as an editable list row with an EditText and an optional error
 * message, and makes it parcelable. getView reuses a view holder stored in the row's tag, binds
 * the base fields, then sets the text and error in a posted task; the parcel constructor reads
 * fields in the same order writeToParcel writes them.
 */
package com.briroto.android.briroto.sendwizard;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;

/**
 * Represents single editable configuration prompt.
 */
public class EditableBrirotoConfigurationItem extends BrirotoConfigurationItem {
    private String error;

    /**
     * Copies the source item's fields through its getters; the error is not part of the source
     * item and starts as null.
     */
    public EditableBrirotoConfigurationItem(BrirotoConfigurationItem item) {
        super(item.getIconResourceId(),
                item.getPrompt(),
                item.getValue(),
                item.getHint(),
                item.getType(),
                item.isReadOnly(),
                item.isDeleteOnly());
    }

    public String getError() {
        return error;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag.
        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.send_briroto_configuration_editable_item_layout, null);
            final EditableItemViewHolder holder = new EditableItemViewHolder();

            holder.iconView = (ImageView)itemView.findViewById(R.id.configuration_item_icon);
            holder.promptView = (TextView)itemView.findViewById(R.id.configuration_item_text_prompt);
            holder.editText = (EditText)itemView.findViewById(R.id.editable_configuration_item_text_value);
            holder.promptView.setTypeface(Auto.getAppTypeface());
            holder.editText.setTypeface(Auto.getAppTypefaceBold());

            itemView.setTag(holder);
        }

        final EditableItemViewHolder holder = (EditableItemViewHolder)itemView.getTag();

        bindViewHolder(holder);

        if (isReadOnly()) {
            holder.editText.setEnabled(false);
        }

        // The hint is replaced only when the helper reports that it differs, avoiding a redundant
        // set on a recycled row.
        if (!BrirotoHelpers.safeEqualsCheckForNull(holder.editText.getHint(), getHint())) {
            holder.editText.setHint(getHint());
        }

        // Text and error are applied in a task posted to the EditText's queue, so they run after
        // the current pass and read getValue() and getError() at that later time, not when getView
        // was called.
        holder.editText.post(new Runnable() {
                    @Override
                    public void run() {
                        BrirotoHelpers.setText(holder.editText, getValue());

                        if (!BrirotoHelpers.safeEqualsCheckForNull(holder.editText.getError(), getError())) {
                            holder.editText.setError(getError());
                        }
                    }
                }
        );

        return itemView;
    }

    public void setError(String error) {
        this.error = error;
    }

    static class EditableItemViewHolder extends BaseConfigurationViewHolder {
        EditText editText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The error is written after the base fields, matching the order in which the parcel
        // constructor reads them; changing one order without the other would misread the parcel.
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EditableBrirotoConfigurationItem(Parcel in) {
        super(in);
        setError(in.readString());
    }

    public static final Parcelable.Creator<EditableBrirotoConfigurationItem> CREATOR =
            new Parcelable.Creator<EditableBrirotoConfigurationItem>() {
                @Override
                public EditableBrirotoConfigurationItem createFromParcel(Parcel in) {
                    return new EditableBrirotoConfigurationItem(in);
                }

                @Override
                public EditableBrirotoConfigurationItem[] newArray(int size) {
                    return new EditableBrirotoConfigurationItem[size];
                }
            };
}
