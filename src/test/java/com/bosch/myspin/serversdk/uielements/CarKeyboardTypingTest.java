/*
 * Checks the Korean and Arabic car-screen keyboards by pressing keys by name into a plain
 * EditText, then checking the field's text and caret after each burst. Each test binds the
 * keyboard to the field with setEditText and calls show before pressing any key. The shared type
 * helper fails on the first key the keyboard does not accept.
 */
package com.bosch.myspin.serversdk.uielements;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Typing on the car screen's Korean and Arabic keyboards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarKeyboardTypingTest
{
    @Test
    public void koreanKeyboardComposesJamoIntoSyllablesAndBackspaceTakesThemApart()
    {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        MySpinKoreanKeyboardView keyboard = new MySpinKoreanKeyboardView(RuntimeEnvironment.getApplication(), Color.WHITE, Color.BLACK);
        keyboard.setEditText(field);
        keyboard.show();

        // Six jamo compose into two syllables, so the caret ends at 2, not 6.
        type(keyboard, "ㅎ", "ㅏ", "ㄴ", "ㄱ", "ㅡ", "ㄹ");
        assertEquals("한글", field.getText().toString());
        assertEquals(2, field.getSelectionEnd());

        // a vowel after a closed syllable takes its last consonant: 닭 + ㅣ is 달기
        type(keyboard, "*space", "ㄷ", "ㅏ", "ㄹ", "ㄱ", "ㅣ");
        assertEquals("한글 달기", field.getText().toString());
        assertEquals(5, field.getSelectionEnd());

        // One backspace takes back only the last jamo: ㅣ goes and ㄱ stands alone again, so the
        // length and caret both stay 5.
        type(keyboard, "*del");
        assertEquals("한글 달ㄱ", field.getText().toString());
        assertEquals(5, field.getSelectionEnd());
        // The next two backspaces remove the lone ㄱ and then the ㄹ of 달, which leaves 다 and the
        // caret at 4.
        type(keyboard, "*del", "*del");
        assertEquals("한글 다", field.getText().toString());
        assertEquals(4, field.getSelectionEnd());
    }

    @Test
    public void arabicKeyboardTypesLettersAndKeepsLatinSymbolsAsOneUnit()
    {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        MySpinArabicKeyboardView keyboard = new MySpinArabicKeyboardView(RuntimeEnvironment.getApplication(), 4, Color.WHITE, Color.BLACK);
        keyboard.setEditText(field);
        keyboard.show();

        type(keyboard, "ب", "ي", "ت", "*123", "١", "٢");
        assertEquals("بيت١٢", field.getText().toString());
        assertEquals(5, field.getSelectionEnd());

        // a left-to-right symbol is wrapped in direction marks, and backspace removes it whole
        type(keyboard, "$");
        // The wrap is five characters: a right-to-left mark, a left-to-right embedding, the
        // symbol, a pop directional formatting and a right-to-left mark. That moves the caret from
        // 5 to 10.
        assertEquals("بيت١٢\u200F\u202A$\u202C\u200F", field.getText().toString());
        assertEquals(10, field.getSelectionEnd());
        type(keyboard, "*del");
        assertEquals("بيت١٢", field.getText().toString());
        assertEquals(5, field.getSelectionEnd());
        // Once the wrapped unit is gone, backspace again removes a single character, here the last
        // digit.
        type(keyboard, "*del");
        assertEquals("بيت١", field.getText().toString());
    }

    private static void type(MySpinKeyboardBaseView keyboard, String... keys)
    {
        for (String key : keys)
        {
            // Each key must make clickKey return true. The key's name in the message shows which
            // press failed.
            assertEquals("key " + key, true, keyboard.clickKey(key));
        }
    }
}
