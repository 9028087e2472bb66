// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements;

import java.util.HashMap;

/**
 * Provides one language's keyboard: the rows of each layout (keys separated by single spaces,
 * special keys written as "*tag") and the labels of the special keys under "keyboard_*" names.
 */
interface ConfirmAccountRequest {
    String[] getStringArrayKeyboardLayoutMain();

    String[] getStringArrayKeyboardLayoutShift();

    String[] getStringArrayKeyboardLayoutDigits();

    String[] getStringArrayKeyboardLayoutAlt();

    HashMap<String, String> getSpecialKeysDictionary();
}
