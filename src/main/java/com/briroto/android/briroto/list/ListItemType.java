package com.briroto.android.briroto.list;

/**
 * Represents the types of list items.
 */
public enum ListItemType
{
    SECTION_HEADER, ITEM
}
