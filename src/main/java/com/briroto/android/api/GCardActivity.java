package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Event feed of a card.
 */
public interface GCardActivity extends GCommon
{
}
