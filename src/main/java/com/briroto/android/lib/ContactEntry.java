package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * One entry of a contact (email 2, phone 1, postal 4); lower sort ranks come first.
 */
public abstract class ContactEntry implements GCommon
{
    protected String label_;
    protected String address_;
    protected String normalizedAddress_;

    public abstract String getLabel();

    public abstract int getType();

    /**
     * Lower ranks sort first, so phone (1) precedes email (2) and postal (4).
     */
    public abstract int getSortRank();
}
