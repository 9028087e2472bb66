// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements;

import java.util.HashMap;

/**
 * The Korean keyboard: two-set (dubeolsik) jamo layout; shift gives the tense consonants and the
 * two extra vowels.
 */
final class BaseApiRequest implements ConfirmAccountRequest {

    public String[] getStringArrayKeyboardLayoutMain() {
        return new String[] {
                "ㅂ ㅈ ㄷ ㄱ ㅅ ㅛ ㅕ ㅑ ㅐ ㅔ",
                "ㅁ ㄴ ㅇ ㄹ ㅎ ㅗ ㅓ ㅏ ㅣ",
                "*shift ㅋ ㅌ ㅊ ㅍ ㅠ ㅜ ㅡ *del",
                "*123 *lang , *space . *enter"
        };
    }

    public String[] getStringArrayKeyboardLayoutShift() {
        return new String[] {
                "ㅃ ㅉ ㄸ ㄲ ㅆ ㅛ ㅕ ㅑ ㅒ ㅖ",
                "ㅁ ㄴ ㅇ ㄹ ㅎ ㅗ ㅓ ㅏ ㅣ",
                "*shift ㅋ ㅌ ㅊ ㅍ ㅠ ㅜ ㅡ *del",
                "*123 *lang , *space . *enter"
        };
    }

    public String[] getStringArrayKeyboardLayoutDigits() {
        return new String[] {
                "1 2 3 4 5 6 7 8 9 0",
                "- / : ; ( ) ₩ & @ \"",
                "*alt . , ? ! ' *del",
                "*abc *lang *space *enter"
        };
    }

    public String[] getStringArrayKeyboardLayoutAlt() {
        return new String[] {
                "[ ] { } # % ^ * + =",
                "_ \\ | ~ < > $ € £ •",
                "*123 . , ? ! ' *del",
                "*abc *lang *space *enter"
        };
    }

    public HashMap<String, String> getSpecialKeysDictionary() {
        final HashMap<String, String> keys = new HashMap<String, String>();
        keys.put("keyboard_ok", "확인");
        keys.put("keyboard_done", "완료");
        keys.put("keyboard_go", "이동");
        keys.put("keyboard_prev", "이전");
        keys.put("keyboard_next", "다음");
        keys.put("keyboard_search", "검색");
        keys.put("keyboard_space", "스페이스");
        keys.put("keyboard_abc", "한글");
        keys.put("keyboard_123", "123");
        return keys;
    }
}
