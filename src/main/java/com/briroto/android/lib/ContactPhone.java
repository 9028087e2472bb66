/*
 * Phone contact entry of type 1 that keeps only digits and '+' as its normalized address, and
 * derives its sort rank from the label.
 */
package com.briroto.android.lib;

public class ContactPhone extends ContactEntry
{
    public ContactPhone(String label, String address)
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
        return 1;
    }

    public static String getNormalizedAddress(String address)
    {
        String result = null;
        if (null != address)
        {
            int additionalBytes = address.length();
            StringBuilder sb = new StringBuilder(additionalBytes);
            char[] characters = address.toCharArray();
            for (int ii=0; ii < additionalBytes; ++ii)
            {
                char ch = characters[ii];
                // Every other character is dropped, so "+1 (555) 010-9999" becomes "+15550109999";
                // input with no digits or '+' gives an empty string, while null gives null.
                if (((ch >= '0') && (ch <= '9')) || ('+' == ch))
                {
                    sb.append(ch);
                }
            }
            result = sb.toString();
        }
        return result;
    }

    @Override
    public int getSortRank()
    {
        return ContactPhone.getSortRank(label_);
    }

    /**
     * Labels are matched ignoring case, so "Mobile" gives 0, "iPhone" 1 and "WORK" 2; null and
     * every other label give 10.
     */
    public static int getSortRank(String label)
    {
        if (null == label)
        {
            return 10;
        }
        else if (label.equalsIgnoreCase("mobile"))
        {
            return 0;
        }
        else if (label.equalsIgnoreCase("iphone"))
        {
            return 1;
        }
        else if (label.equalsIgnoreCase("work"))
        {
            return 2;
        }
        return 10;
    }
}
