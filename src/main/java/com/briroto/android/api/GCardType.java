package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A kind of card.
 */
public interface GCardType extends GCommon
{
}
