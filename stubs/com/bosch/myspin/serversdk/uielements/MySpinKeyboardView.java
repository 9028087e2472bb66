// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements;

import android.content.Context;

import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.HashMap;

/**
 * The keyboard for alphabetic languages. Its layouts follow the language KeyboardRegister gives
 * for its class (MySpinArabicKeyboardView: Arabic), or else the register's current language;
 * English is used for any language without its own layout. The language key moves the register
 * to the next language and reloads the layouts.
 */
public class MySpinKeyboardView extends MySpinKeyboardBaseView {

    private ConfirmAccountRequest layoutProvider;
    private String[] mainLayout;
    private String[] shiftLayout;
    private String[] digitsLayout;
    private String[] altLayout;

    /**
     * @param cornerRadius corner radius of the keys in pixels
     * @param primaryColor background and key label colour
     * @param secondaryColor key colour
     */
    public MySpinKeyboardView(Context context, int cornerRadius, int primaryColor, int secondaryColor) {
        super(context, primaryColor, secondaryColor);
        this.cornerRadius = cornerRadius;
    }

    /** The language whose layouts this keyboard shows. */
    public String getLanguage() {
        final KeyboardRegister register = KeyboardRegister.getInstance();
        final String fixed = register.getLanguageForKeyboard(getClass());
        return fixed != null ? fixed : register.getCurrentLanguage();
    }

    static ConfirmAccountRequest layoutsFor(final String language) {
        if ("ar".equals(language)) {
            return new Arabic();
        }
        if ("ko".equals(language)) {
            return new BaseApiRequest();
        }
        return new English();
    }

    @Override
    public void onDismiss() { }

    @Override
    protected void onKeyboardHidden() { }

    @Override
    protected void onKeyboardShown() { }

    @Override
    protected void onLanguageSwitch() {
        KeyboardRegister.getInstance().onLanguageButtonClick();
        loadLayouts();
    }

    @Override
    protected void loadLayouts() {
        layoutProvider = layoutsFor(getLanguage());
        mainLayout = layoutProvider.getStringArrayKeyboardLayoutMain();
        shiftLayout = layoutProvider.getStringArrayKeyboardLayoutShift();
        digitsLayout = layoutProvider.getStringArrayKeyboardLayoutDigits();
        altLayout = layoutProvider.getStringArrayKeyboardLayoutAlt();
        refreshKeys();
        invalidate();
    }

    @Override
    protected boolean interceptButtonTouch(final MySpinKeyboardButton button, final int x, final int y) {
        return false;
    }

    @Override
    protected boolean handleBackspace(final int textSelectionStart, final int textSelectionEnd) {
        return false;
    }

    @Override
    protected boolean composeJamo(final String text, final int textSelectionStart, final int textSelectionEnd) {
        return false;
    }

    /**
     * Rewrites a just typed left-to-right character in place of the range; false when it is kept
     * as typed.
     */
    protected boolean commitLtrText(String text, int start, int end) {
        return false;
    }

    @Override
    protected void commitText(String text, int start, int end) {
        if (text.length() > 0 && start > 0) {
            commitLtrText(text, start - 1, end);
        }
    }

    @Override
    protected String getSpecialKeyText(final String tag) {
        final HashMap<String, String> keys = layoutProvider.getSpecialKeysDictionary();
        if ("*enter".equals(tag)) {
            keyOk = keys.get("keyboard_ok");
            keyDone = keys.get("keyboard_done");
            keyGo = keys.get("keyboard_go");
            keyPrev = keys.get("keyboard_prev");
            keyNext = keys.get("keyboard_next");
            keySearch = keys.get("keyboard_search");
            return keyOk;
        }
        if ("*space".equals(tag)) {
            return keys.get("keyboard_space");
        }
        if ("*abc".equals(tag)) {
            return keys.get("keyboard_abc");
        }
        if ("*123".equals(tag)) {
            return keys.get("keyboard_123");
        }
        return "";
    }

    @Override
    protected String[] getLayoutForType(final int type) {
        switch (type) {
            case TYPE_SHIFT:
            case TYPE_SHIFT_LOCK:
                return shiftLayout;
            case TYPE_DIGITS:
                return digitsLayout;
            case TYPE_ALT:
                return altLayout;
            default:
                return mainLayout;
        }
    }

    @Override
    protected int getResourceIdForTag(final String tag) {
        return 0;
    }

    /** English QWERTY. */
    static final class English implements ConfirmAccountRequest {
        public String[] getStringArrayKeyboardLayoutMain() {
            return new String[] {
                    "q w e r t y u i o p",
                    "a s d f g h j k l",
                    "*shift z x c v b n m *del",
                    "*123 *lang , *space . *enter"
            };
        }

        public String[] getStringArrayKeyboardLayoutShift() {
            return new String[] {
                    "Q W E R T Y U I O P",
                    "A S D F G H J K L",
                    "*shift Z X C V B N M *del",
                    "*123 *lang , *space . *enter"
            };
        }

        public String[] getStringArrayKeyboardLayoutDigits() {
            return new String[] {
                    "1 2 3 4 5 6 7 8 9 0",
                    "- / : ; ( ) $ & @ \"",
                    "*alt . , ? ! ' *del",
                    "*abc *lang *space *enter"
            };
        }

        public String[] getStringArrayKeyboardLayoutAlt() {
            return new String[] {
                    "[ ] { } # % ^ * + =",
                    "_ \\ | ~ < > € £ ¥ •",
                    "*123 . , ? ! ' *del",
                    "*abc *lang *space *enter"
            };
        }

        public HashMap<String, String> getSpecialKeysDictionary() {
            final HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("keyboard_ok", "OK");
            keys.put("keyboard_done", "Done");
            keys.put("keyboard_go", "Go");
            keys.put("keyboard_prev", "Prev");
            keys.put("keyboard_next", "Next");
            keys.put("keyboard_search", "Search");
            keys.put("keyboard_space", "space");
            keys.put("keyboard_abc", "ABC");
            keys.put("keyboard_123", "123");
            return keys;
        }
    }

    /** Arabic; shift gives the vowel marks and hamza forms, digits are Arabic-Indic. */
    static final class Arabic implements ConfirmAccountRequest {
        public String[] getStringArrayKeyboardLayoutMain() {
            return new String[] {
                    "ض ص ث ق ف غ ع ه خ ح ج",
                    "ش س ي ب ل ا ت ن م ك ط",
                    "*shift ئ ء ؤ ر ى ة و ز ظ د *del",
                    "*123 *lang ، *space . *enter"
            };
        }

        public String[] getStringArrayKeyboardLayoutShift() {
            return new String[] {
                    "\u0651 \u064E \u064B \u064F \u064C \u0650 \u064D \u0652 ( )",
                    "آ أ إ ـ ؛ : \" ' ؟",
                    "*shift « » ~ ! / *del",
                    "*123 *lang ، *space . *enter"
            };
        }

        public String[] getStringArrayKeyboardLayoutDigits() {
            return new String[] {
                    "١ ٢ ٣ ٤ ٥ ٦ ٧ ٨ ٩ ٠",
                    "- / : ؛ ( ) $ & @ \"",
                    "*alt . ، ؟ ! ' *del",
                    "*abc *lang *space *enter"
            };
        }

        public String[] getStringArrayKeyboardLayoutAlt() {
            return new String[] {
                    "[ ] { } # ٪ ^ * + =",
                    "_ \\ | ~ < > × ÷ € •",
                    "*123 . ، ؟ ! ' *del",
                    "*abc *lang *space *enter"
            };
        }

        public HashMap<String, String> getSpecialKeysDictionary() {
            final HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("keyboard_ok", "موافق");
            keys.put("keyboard_done", "تم");
            keys.put("keyboard_go", "انتقال");
            keys.put("keyboard_prev", "السابق");
            keys.put("keyboard_next", "التالي");
            keys.put("keyboard_search", "بحث");
            keys.put("keyboard_space", "مسافة");
            keys.put("keyboard_abc", "أ ب ج");
            keys.put("keyboard_123", "١٢٣");
            return keys;
        }
    }
}
