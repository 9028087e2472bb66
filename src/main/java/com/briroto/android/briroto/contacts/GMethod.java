/*
 * Contract for one way to reach a contact, with its type, raw, display and normalized address,
 * label and sort rank.
 */
package com.briroto.android.briroto.contacts;

import com.briroto.android.core.GCommon;

public interface GMethod extends GCommon {
    enum Type {
        Unknown,
        Phone,
        Email,
        Postal,
        Facebook,
    }

    String getAddress();
    String getDisplay();
    Type getType();
    String getLabel();
    String getNormalizedAddress();
    int getSortRank();

}
