// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements.keyboardinterface;

import android.content.Context;

import com.bosch.myspin.serversdk.uielements.MySpinArabicKeyboardView;
import com.bosch.myspin.serversdk.uielements.MySpinKeyboardBaseView;
import com.bosch.myspin.serversdk.uielements.MySpinKeyboardView;
import com.bosch.myspin.serversdk.uielements.MySpinKoreanKeyboardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the keyboard languages the head unit offers, which one is current, and which keyboard
 * view serves a language. The language key of a keyboard moves to the next language; listeners
 * (the host that swaps the keyboard view) are told.
 */
public final class KeyboardRegister {

    public interface OnLanguageChangedListener {
        void onLanguageChanged(String language);
    }

    private static KeyboardRegister instance;

    private final List<String> languages = new ArrayList<String>();
    private final List<OnLanguageChangedListener> listeners = new CopyOnWriteArrayList<OnLanguageChangedListener>();
    private int current;

    private KeyboardRegister() {
        setLanguages("en", "ar", "ko");
        setCurrentLanguage(Locale.getDefault().getLanguage());
    }

    public static synchronized KeyboardRegister getInstance() {
        if (instance == null) {
            instance = new KeyboardRegister();
        }
        return instance;
    }

    /** Languages as ISO 639-1 codes, in the order the language key walks through them. */
    public synchronized void setLanguages(String... codes) {
        String before = languages.isEmpty() ? null : languages.get(current);
        languages.clear();
        for (String code : codes) {
            if (code != null && !code.isEmpty() && !languages.contains(code)) {
                languages.add(code);
            }
        }
        if (languages.isEmpty()) {
            languages.add("en");
        }
        int index = before == null ? -1 : languages.indexOf(before);
        current = Math.max(index, 0);
    }

    public synchronized List<String> getLanguages() {
        return new ArrayList<String>(languages);
    }

    public synchronized String getCurrentLanguage() {
        return languages.get(current);
    }

    /** @return false when the language is not offered */
    public boolean setCurrentLanguage(String language) {
        synchronized (this) {
            int index = languages.indexOf(language);
            if (index < 0) {
                return false;
            }
            if (index == current) {
                return true;
            }
            current = index;
        }
        notifyListeners(language);
        return true;
    }

    /** Moves to the next language, after the last back to the first. */
    public void onLanguageButtonClick() {
        String language;
        synchronized (this) {
            current = (current + 1) % languages.size();
            language = languages.get(current);
        }
        notifyListeners(language);
    }

    public void addOnLanguageChangedListener(OnLanguageChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnLanguageChangedListener(OnLanguageChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(String language) {
        for (OnLanguageChangedListener listener : listeners) {
            listener.onLanguageChanged(language);
        }
    }

    /** The language a keyboard class is made for, or null for the general keyboard. */
    public String getLanguageForKeyboard(Class<?> keyboardClass) {
        if (MySpinKoreanKeyboardView.class.equals(keyboardClass)) {
            return "ko";
        }
        if (MySpinArabicKeyboardView.class.equals(keyboardClass)) {
            return "ar";
        }
        return null;
    }

    /**
     * A keyboard view for the current language.
     * @param cornerRadius corner radius of the keys in pixels
     */
    public MySpinKeyboardBaseView createKeyboard(Context context, int cornerRadius, int primaryColor, int secondaryColor) {
        String language = getCurrentLanguage();
        if ("ko".equals(language)) {
            return new MySpinKoreanKeyboardView(context, primaryColor, secondaryColor);
        }
        if ("ar".equals(language)) {
            return new MySpinArabicKeyboardView(context, cornerRadius, primaryColor, secondaryColor);
        }
        return new MySpinKeyboardView(context, cornerRadius, primaryColor, secondaryColor);
    }

    /** Back to the default languages and no listeners. */
    public static synchronized void reset() {
        instance = null;
    }
}
