/*
 * A list row that reports its view type and builds or reuses its view.
 */
package com.briroto.android.briroto.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListItem
{
    int getViewType();
    View getView(LayoutInflater in, View view, ViewGroup parent);
}
