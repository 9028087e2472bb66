/*
 * Postal contact entry of type 4 that normalizes its address like an email one, by trimming and
 * lowercasing, with a fixed sort rank of 0.
 */
package com.briroto.android.lib;

public class ContactPostal extends ContactEntry
{
    public ContactPostal(String label, String address)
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
        return 4;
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
