// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements;

import android.graphics.RectF;

/**
 * One key of a keyboard view: what it types (or its "*tag" when special), the label shown, where
 * it sits and whether it is held down.
 */
final class MySpinKeyboardButton {
    private final String _key;
    private String _label;
    private final float _weight;
    private final RectF _bounds = new RectF();
    private boolean _pressed;

    MySpinKeyboardButton(final String key, final String label, final float weight) {
        _key = key;
        _label = label;
        _weight = weight;
    }

    String getKey() {
        return _key;
    }

    boolean isSpecial() {
        return _key.length() > 1 && _key.charAt(0) == '*';
    }

    String getLabel() {
        return _label;
    }

    void setLabel(final String label) {
        _label = label;
    }

    /** Width relative to a plain key. */
    float getWeight() {
        return _weight;
    }

    RectF getBounds() {
        return _bounds;
    }

    void setBounds(final float left, final float top, final float right, final float bottom) {
        _bounds.set(left, top, right, bottom);
    }

    boolean contains(final int x, final int y) {
        return _bounds.contains(x, y);
    }

    boolean isPressed() {
        return _pressed;
    }

    void setPressed(final boolean pressed) {
        _pressed = pressed;
    }

    @Override
    public String toString() {
        return "MySpinKeyboardButton(" + _key + ")";
    }
}
