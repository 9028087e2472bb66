package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An event of a card feed.
 */
public interface GCardEvent extends GCommon
{
}
