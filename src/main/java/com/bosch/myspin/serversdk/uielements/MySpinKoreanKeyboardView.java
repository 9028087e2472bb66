/*
 * Renders a Korean keyboard whose key layouts and special-key labels come from one static
 * provider. Typing a jamo merges it with the character left of the cursor through the jamo
 * composer, and backspace at a plain cursor replaces the character left of it with the composer's
 * decomposition. Both paths write the result into editText and let handleTextChange take over
 * first. Only if it declines do they place the cursor themselves and drop from type 1002 back to
 * 1001. The layout arrays stay null until loadLayouts fills them.
 */
package com.bosch.myspin.serversdk.uielements;

import android.content.Context;

import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.HashMap;

/**
 * Custom View rendering a Korean Keyboard.
 */
public final class MySpinKoreanKeyboardView extends MySpinKeyboardBaseView {

    /**
     * Static, so every instance reads layouts and special-key labels from the same provider
     * object.
     */
    private static final ConfirmAccountRequest layoutProvider = new BaseApiRequest();

    /**
     * Each of the four arrays is set by loadLayouts and chosen by getLayoutForType.
     */
    private String[] mainLayout;
    private String[] shiftLayout;
    private String[] digitsLayout;
    private String[] altLayout;

    private final KoreanJamoComposer jamoComposer = new KoreanJamoComposer();

    /**
     * Instantiate a new ViewGroup for the Keyboard.
     * @param context Application context
     * @param primaryColor primary color for the rendering
     * @param secondaryColor secondary color for the rendering
     */
    public MySpinKoreanKeyboardView(Context context, int primaryColor, final int secondaryColor) {
        super(context, primaryColor, secondaryColor);
    }

    @Override
    public final void onDismiss() { }

    @Override
    protected final void onKeyboardHidden() { }

    @Override
    protected final void onKeyboardShown() { }

    @Override
    protected final void onLanguageSwitch() {
        KeyboardRegister.getInstance().onLanguageButtonClick();
    }

    @Override
    protected final void loadLayouts() {
        final ConfirmAccountRequest keyboardLanguageLayout = layoutProvider;
        mainLayout = keyboardLanguageLayout.getStringArrayKeyboardLayoutMain();
        shiftLayout = keyboardLanguageLayout.getStringArrayKeyboardLayoutShift();
        digitsLayout = keyboardLanguageLayout.getStringArrayKeyboardLayoutDigits();
        altLayout = keyboardLanguageLayout.getStringArrayKeyboardLayoutAlt();
        // Keys are rebuilt only after all four arrays are assigned, and invalidate then requests a
        // redraw with them.
        refreshKeys();
        invalidate();
    }

    @Override
    protected final boolean interceptButtonTouch(final MySpinKeyboardButton button, final int x, final int y) {
        return false;
    }

    @Override
    protected final boolean handleBackspace(final int textSelectionStart, final int textSelectionEnd) {
        // Only a collapsed cursor past position 0 is handled here, which keeps
        // charAt(textSelectionStart - 1) in range. Returning false leaves selections and position
        // 0 to the caller.
        if (textSelectionEnd - textSelectionStart == 0 && textSelectionEnd > 0) {
            final String originalText = editText.getText().toString();
            final char charToBeDecomposed = originalText.charAt(textSelectionStart - 1);

            final String decomposedText = jamoComposer.decompose(charToBeDecomposed);

            // An empty decomposition means the character is gone, so a cursor at 5 moves to 4.
            // Otherwise it stays at 5.
            final int updatedSelectionEnd = decomposedText.isEmpty() ? textSelectionEnd - 1 : textSelectionEnd;

            // The replaced range is the single character left of the cursor.
            final String updatedText = replaceRange(decomposedText, textSelectionStart - 1, textSelectionEnd);

            editText.setText(updatedText);

            // A true result means handleTextChange took over the change, so cursor placement and
            // the shift fallback are skipped.
            if (!handleTextChange(originalText, updatedText, textSelectionStart, textSelectionEnd)) {
                fallbackFromShift();
                setSelection(updatedSelectionEnd);
            }

            // True even when handleTextChange took over, so the caller performs no further
            // deletion.
            return true;
        }
        return false;
    }

    @Override
    protected final boolean composeJamo(final String text, final int textSelectionStart, final int textSelectionEnd) {

        final char[] chars = text.toCharArray();

        // Both checks must pass; otherwise false lets the caller insert the text normally.
        if (jamoComposer.canCompose(chars[0])) {
            if (KoreanJamoComposer.isJamo(chars[0])) {
                // Read before setText replaces the content.
                final int selectionEnd = editText.getSelectionEnd();

                // Composition needs a character left of the cursor to merge with.
                if (selectionEnd > 0 && textSelectionStart > 0) {
                    final String originalText = editText.getText().toString();

                    final char leftChar = originalText.charAt(textSelectionStart - 1);
                    final char rightChar = chars[0];

                    final String composedText = jamoComposer.compose(leftChar, rightChar);

                    // The range starts one before the selection, so the left character is replaced
                    // by the composed result.
                    final String newText = replaceRange(composedText, textSelectionStart - 1, textSelectionEnd);

                    editText.setText(newText);

                    if (!handleTextChange(originalText, newText, textSelectionStart, textSelectionEnd)) {

                        int selectionStart = selectionEnd;

                        // With the cursor at 3, a one-char result keeps it at 3. A two-char result
                        // grows the text by one and moves it to 4.
                        if (composedText.length() > 1) {
                            selectionStart++;
                        }

                        setSelection(selectionStart);

                        fallbackFromShift();
                    }

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected final String getSpecialKeyText(final String tag) {
        final HashMap<String, String> specialKeysDictionary = layoutProvider.getSpecialKeysDictionary();
        // The enter tag also refreshes the six action-key label fields before returning the OK
        // label.
        if ("*enter".equals(tag)) {

            keyOk = specialKeysDictionary.get("keyboard_ok");
            keyDone = specialKeysDictionary.get("keyboard_done");
            keyGo = specialKeysDictionary.get("keyboard_go");
            keyPrev = specialKeysDictionary.get("keyboard_prev");
            keyNext = specialKeysDictionary.get("keyboard_next");
            keySearch = specialKeysDictionary.get("keyboard_search");

            return keyOk;
        }
        if ("*space".equals(tag)) {
            return specialKeysDictionary.get("keyboard_space");
        }
        if ("*abc".equals(tag)) {
            return specialKeysDictionary.get("keyboard_abc");
        }
        if ("*123".equals(tag)) {
            return specialKeysDictionary.get("keyboard_123");
        }

        // Unrecognised tags get an empty label.
        return "";
    }

    @Override
    protected final String[] getLayoutForType(final int type) {
        // Types 1002 and 1003 share the shift layout, and any unlisted type falls back to the main
        // layout.
        switch (type) {
            case 1002:
            case 1003:
                return shiftLayout;
            case 1004:
                return digitsLayout;
            case 1005:
                return altLayout;
            default:
                return mainLayout;
        }
    }

    @Override
    protected final int getResourceIdForTag(final String tag) {
        // Only this tag has a resource id, 0; every other tag throws.
        if ("*flyinpushed".equals(tag)) {
            return 0;
        }
        throw new IllegalArgumentException("No resource found for tag [" + tag + "]");
    }

    @Override
    public final void setType(int type) {
        // Through this method, type 1003 cannot be entered from another type; such a request
        // becomes 1001 and returns before resetJamo runs.
        if (currentType != type && type == 1003) {
            super.setType(1001);
            return;
        }
        if (type == 1001) {
            // resetJamo runs before the base class applies type 1001.
            resetJamo();
        }
        super.setType(type);
    }

    /**
     * Returns from the shift layout to the standard korean layout.
     */
    private void fallbackFromShift() {
        // Only 1002 is left, and 1003 is kept. super.setType is called directly, bypassing this
        // class's setType and its resetJamo call.
        if (currentType == 1002) {
            super.setType(1001);
        }
    }

    @Override
    public final void show() {
        setVisibility(VISIBLE);
        // Goes through the overriding setType, so resetJamo also runs when the keyboard is shown.
        setType(1001);
    }
}
