/*
 * A list item that takes a search filter and reports its selection state.
 */
package com.briroto.android.briroto.list;

public interface FilterableListItem extends ListItem
{
    void setFilterSearch(String search);
    boolean isSelected();
    boolean isSelectable();
}
