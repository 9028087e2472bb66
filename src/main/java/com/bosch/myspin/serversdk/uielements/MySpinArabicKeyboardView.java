package com.bosch.myspin.serversdk.uielements;

import android.content.Context;
import android.text.BidiFormatter;

/**
 * View for the Arabic system keyboard.
 * Overrides:<br>
 * <ul>
 *     <li>Backspace handling</li>
 *     <li>Part of text processing</li>
 * </ul>
 *
 */
public class MySpinArabicKeyboardView extends MySpinKeyboardView {

    /**
     * A single formatter with RTL context is shared by all instances, so wrapped text is always
     * relative to an RTL paragraph.
     */
    private static final BidiFormatter bidiFormatter = BidiFormatter.getInstance(true);

    /**
     * Order matters to nothing here; the string only serves contains() lookups for single chars.
     */
    private static final String bidiControlChars = String.valueOf(new char[] {
            // LRE - Start of Left-to-Right embedding
            '\u202A',
            // LRO - Start of Left-to-Right override
            '\u202D',
            // RLE - Start of Right-to-Left embedding
            '\u202B',
            // RLO - Start of Right-to-Left override
            '\u202E',
            // PDF - Pop directional formatting
            '\u202C',
            // LRM - Left-to-Right Mark
            '\u200E',
            // RLM - Right-to-Left Mark
            '\u200F'
    });

    public MySpinArabicKeyboardView(Context context, int cornerRadius, int colorE2, int colorE3) {
        super(context, cornerRadius, colorE2, colorE3);
    }

    /**
     * Removes up to five characters starting at the specified position and moves the cursor there.
     * @param startPosition position to start removing at
     */
    private void removeTextAt(int startPosition) {
        // Clamps so deletion near the start never yields a negative index; the end is clamped to
        // the text length, so at most five chars go.
        startPosition = Math.max(startPosition, 0);
        String updatedContent = replaceRange(/* replacement */"",
                startPosition,
                /* a wrapped character occupies up to 5 chars */
                Math.min(startPosition + 5, editText.getText().length()));
        editText.setText(updatedContent);
        setSelection(startPosition);
    }

    /**
     * Wraps the text with {@link BidiFormatter#unicodeWrap(String)} and inserts it into the given range.
     */
    protected String transformText(String text, int selectionStart, int selectionEnd) {
        // Empty input is passed through unwrapped, so replaceRange only deletes the selected
        // range.
        if (text.length() > 0) {
            text = bidiFormatter.unicodeWrap(text);
        }
        return replaceRange(text, selectionStart, selectionEnd);
    }

    /**
     * Handles some special deletion cases which can occur with the provided controlChars.
     * {@inheritDoc}
     */
    @Override
    protected boolean handleBackspace(int start, int end) {
        int selectionEnd = editText.getSelectionEnd();
        // With a collapsed selection the start is moved one left, so for a cursor at 3 the char at
        // index 3 is inspected.
        int selectionStart = selectionEnd;
        if (editText.getSelectionStart() == selectionEnd) {
            // selection has not been disturbed -> remove the character "left of the cursor"
            selectionStart--;
        } else {
            // delete block
            selectionStart = editText.getSelectionStart();
        }

        // Only positions past the first char are examined; otherwise the default deletion runs by
        // returning false.
        if (selectionStart > 0 && selectionEnd > 0) {
            // default deletion would leave behind the control chars added by unicodeWrap
            int previousIndex = selectionStart - 1;
            int nextIndex = selectionStart + 1;
            String currentText = editText.getText().toString();
            // Reads the char at selectionStart, which is the one right of the cursor after the
            // decrement above.
            char currentChar = currentText.charAt(selectionStart);
            if (previousIndex >= 0 || '\u200F' == currentChar) {
                // An ordinary char preceded by an LRE means the cursor sits inside a wrapped unit,
                // so deletion starts two chars back to cover the leading mark and LRE.
                if (!bidiControlChars.contains(String.valueOf(currentChar)) && '\u202A' == currentText.charAt(previousIndex)) {
                    // previous char is an LRE: remove the whole wrapped character
                    removeTextAt(selectionStart - 2);
                    return true;
                } else {
                    if (bidiControlChars.contains(String.valueOf(currentChar))) {
                        switch (currentChar) {
                            case '\u200F':
                                // char to the right of the cursor is the RLM
                                if (nextIndex <= currentText.length()) {
                                    // A PDF before the RLM means a whole unit ends here; going
                                    // back four chars reaches its leading mark, e.g. at 6 removal
                                    // covers 2 to 6.
                                    if ('\u202C' == currentText.charAt(previousIndex)) {
                                        removeTextAt(selectionStart - 4);
                                    } else {
                                        removeTextAt(selectionStart);
                                    }

                                    return true;
                                }

                                break;

                            case '\u202A':
                                // char to the right of the cursor is the LRE
                                removeTextAt(previousIndex);
                                return true;

                            case '\u202C':
                                // With the PDF right of the cursor, three chars back is the unit's
                                // leading mark.
                                removeTextAt(selectionStart - 3);
                                return true;

                            default:
                                // Other control chars fall back to the default backspace.
                                return false;

                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Wraps a left-to-right character which is neither an Arabic digit nor one of the
     * common punctuations with control chars and commits it.
     * {@inheritDoc}
     */
    @Override
    protected boolean commitLtrText(String text, int start, int end) {
        boolean doCommit = false;
        // Only the first char of the input is considered; longer commits are truncated.
        text = text.substring(0, 1);

        // RTL letters, Arabic-Indic digits and these punctuation marks are left unwrapped and fall
        // through to commitText.
        if (!bidiFormatter.isRtl(text) && !"٠١٢٣٤٥٦٧٨٩".contains(text) && !".×÷٪،".contains(text)) {
            // not an Arab digit and none of the punctuations
            doCommit = true;
        }

        if (doCommit) {
            String wrappedText = transformText(text, start, end);
            String transformedContent = editText.getText().toString();
            editText.setText(wrappedText);
            if (!handleTextChange(transformedContent, wrappedText, start, end)) {
                // The cursor lands after the full wrapped unit, whose length is computed from the
                // same formatter.
                setSelection(start + bidiFormatter.unicodeWrap(text).length());
            }
        }

        return doCommit;
    }

    /**
     * Handles symbol input regarding the bidirectionality of the letter and the already entered chars.
     * {@inheritDoc}
     */
    @Override
    protected void commitText(String text, int start, int end) {
        // amount of chars before the start position which get replaced by the input
        int startPosOffset = 0;

        // A non-control char before the cursor is replaced together with the input, pulling the
        // start back by one.
        if (start > 0 && !bidiControlChars.contains(editText.getText().toString().substring(start - 1, start))) {
            // previous char is not a control char
            startPosOffset = 1;
        } else if (start >= 5) {
            // previous char is wrapped with mark, embedding and PDF
            if (editText.getText().charAt(start - 1) == '\u200F'
                    && editText.getText().charAt(start - 2) == '\u202C'
                    && !bidiControlChars.contains(String.valueOf(editText.getText().charAt(start - 3)))
                    && editText.getText().charAt(start - 4) == '\u202A'
                    && editText.getText().charAt(start - 5) == '\u200F'
                    || editText.getText().charAt(start - 1) == '\u200E'
                    && editText.getText().charAt(start - 2) == '\u202C'
                    && !bidiControlChars.contains(String.valueOf(editText.getText().charAt(start - 3)))
                    && editText.getText().charAt(start - 4) == '\u202B'
                    && editText.getText().charAt(start - 5) == '\u200E') {
                // The five chars before the cursor form a complete wrapped unit in either
                // direction, so the whole unit is replaced.
                startPosOffset = 5;
            }
        }

        text = text.substring(0, 1);
        int selectionStart = start - startPosOffset;

        if (!commitLtrText(text, selectionStart, end)) {
            String updatedContent = replaceRange(text, selectionStart, end);
            String transformedContent = editText.getText().toString();
            editText.setText(updatedContent);
            if (!handleTextChange(transformedContent, updatedContent, start, end)) {
                // The cursor goes after the inserted char, measured from the shifted start, not
                // the original one.
                editText.setSelection(selectionStart + text.length());
            }
        }
    }
}
