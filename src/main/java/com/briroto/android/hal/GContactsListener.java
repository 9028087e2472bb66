/*
 * Callback told, with the provider itself, when a contacts provider finishes updating.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GContactsListener extends GCommon
{
    void contactsProviderUpdateComplete(GContactsProvider provider);
}
