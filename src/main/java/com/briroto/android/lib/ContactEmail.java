/*
 * Email contact entry of type 2 whose normalized address is the trimmed, lowercased input, with a
 * fixed sort rank of 0.
 */
package com.briroto.android.lib;

public class ContactEmail extends ContactEntry
{
    public ContactEmail(String label, String address)
    {
        // Initialize
        label_ = label;
        address_ = address;
        normalizedAddress_ = getNormalizedAddress(address);
    }

    @Override
    public String getLabel()
    {
        return label_;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    public static String getNormalizedAddress(String address)
    {
        return (null == address) ? null : address.trim().toLowerCase();
    }

    @Override
    public int getSortRank()
    {
        return 0;
    }
}
