/*
 * Destination kinds; PlaceBuilder.getDescription treats MAP and ACTIVE specially.
 */
package com.briroto.android.briroto.sendwizard.destination;

public enum DestinationType {
    ACTIVE,
    RECENT,
    INTERNET,
    CONTACT,
    MAP,
}
