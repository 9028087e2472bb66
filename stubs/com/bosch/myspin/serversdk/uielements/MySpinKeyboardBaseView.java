// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bosch.myspin.serversdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard drawn for the car screen that types into an EditText. It draws the rows of the
 * current layout type (TYPE_MAIN, TYPE_SHIFT, TYPE_SHIFT_LOCK, TYPE_DIGITS, TYPE_ALT), turns
 * touches, D-pad keys or clickKey calls into key clicks and edits the EditText's text and cursor.
 * Subclasses give the layouts and labels and may take over backspace, jamo composition and
 * committing text.
 * Special keys: *shift, *del, *enter, *space, *123 (digits), *abc (letters), *alt (more symbols),
 * *lang (next language), *hide (dismiss).
 */
public abstract class MySpinKeyboardBaseView extends View {
    public static final int TYPE_MAIN = 1001;
    public static final int TYPE_SHIFT = 1002;
    public static final int TYPE_SHIFT_LOCK = 1003;
    public static final int TYPE_DIGITS = 1004;
    public static final int TYPE_ALT = 1005;

    private static final Logger.LogComponent LOG = Logger.LogComponent.Keyboard;
    private static final float ROW_HEIGHT_DP = 56;
    private static final float KEY_GAP_DP = 3;

    protected EditText editText;
    protected int currentType = TYPE_MAIN;
    protected String keyOk;
    protected String keyDone;
    protected String keyGo;
    protected String keyPrev;
    protected String keyNext;
    protected String keySearch;
    protected final int primaryColor;
    protected final int secondaryColor;
    protected float cornerRadius;

    private final List<List<MySpinKeyboardButton>> rows = new ArrayList<List<MySpinKeyboardButton>>();
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean layoutsLoaded;
    /** Off while constructing, so hiding the new view does not call into an unfinished subclass. */
    private boolean notifyVisibility;
    private MySpinKeyboardButton pressedButton;
    private int focusedIndex = -1;
    /** The character left of the cursor was typed here, so a following jamo may join it. */
    private boolean jamoPending;

    protected MySpinKeyboardBaseView(Context context, int primaryColor, int secondaryColor) {
        super(context);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.cornerRadius = dp(4);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(22));
        setFocusable(true);
        setVisibility(GONE);
        notifyVisibility = true;
    }

    // ---- what a language keyboard provides ----

    /** The keyboard was dismissed by the user or the head unit. */
    public abstract void onDismiss();

    protected abstract void onKeyboardHidden();

    protected abstract void onKeyboardShown();

    /** The language key was clicked. */
    protected abstract void onLanguageSwitch();

    /** Loads the layouts, then calls refreshKeys. */
    protected abstract void loadLayouts();

    /** @return true to take a touch on the button away from the normal key handling */
    protected abstract boolean interceptButtonTouch(MySpinKeyboardButton button, int x, int y);

    /** @return true when the backspace was handled; false runs the default deletion */
    protected abstract boolean handleBackspace(int textSelectionStart, int textSelectionEnd);

    /** @return true when the text was joined to the character left of the cursor */
    protected abstract boolean composeJamo(String text, int textSelectionStart, int textSelectionEnd);

    /** Label of *enter, *space, *abc and *123; for *enter also fills keyOk to keySearch. */
    protected abstract String getSpecialKeyText(String tag);

    protected abstract String[] getLayoutForType(int type);

    /** Drawable resource for the tag ("*flyinpushed": a held-down key), 0 for none. */
    protected abstract int getResourceIdForTag(String tag);

    // ---- showing and layout types ----

    public void setEditText(EditText editText) {
        this.editText = editText;
        jamoPending = false;
        refreshKeys();
    }

    public EditText getEditText() {
        return editText;
    }

    public void show() {
        setVisibility(VISIBLE);
        setType(TYPE_MAIN);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Hides the keyboard and tells the subclass. */
    public void dismiss() {
        hide();
        onDismiss();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && notifyVisibility) {
            if (visibility == VISIBLE) {
                onKeyboardShown();
            } else {
                onKeyboardHidden();
            }
        }
    }

    public void setType(int type) {
        applyType(type);
    }

    public int getType() {
        return currentType;
    }

    private void applyType(int type) {
        ensureLayouts();
        currentType = type;
        focusedIndex = -1;
        refreshKeys();
        invalidate();
    }

    private void ensureLayouts() {
        if (!layoutsLoaded) {
            layoutsLoaded = true;
            loadLayouts();
        }
    }

    /** Clears the pending composition: the next jamo starts a new syllable. */
    protected void resetJamo() {
        jamoPending = false;
    }

    /** Rebuilds the keys of the current type from its layout and places them. */
    protected void refreshKeys() {
        rows.clear();
        pressedButton = null;
        String[] layout = layoutsLoaded ? getLayoutForType(currentType) : null;
        if (layout != null) {
            for (String row : layout) {
                List<MySpinKeyboardButton> buttons = new ArrayList<MySpinKeyboardButton>();
                for (String key : row.split(" ")) {
                    if (!key.isEmpty()) {
                        buttons.add(new MySpinKeyboardButton(key, labelFor(key), weightFor(key)));
                    }
                }
                rows.add(buttons);
            }
        }
        placeKeys(getWidth(), getHeight());
    }

    /** Keys of the current layout, row after row. */
    public List<String> getKeys() {
        ensureLayouts();
        List<String> keys = new ArrayList<String>();
        for (List<MySpinKeyboardButton> row : rows) {
            for (MySpinKeyboardButton button : row) {
                keys.add(button.getKey());
            }
        }
        return keys;
    }

    /** The label a key of the current layout shows, or null when it is not there. */
    public String getKeyLabel(String key) {
        MySpinKeyboardButton button = findButton(key);
        return button == null ? null : button.getLabel();
    }

    private String labelFor(String key) {
        if (key.length() < 2 || key.charAt(0) != '*') {
            return key;
        }
        if ("*enter".equals(key)) {
            String ok = getSpecialKeyText(key);
            String label = null;
            int action = editText == null ? EditorInfo.IME_ACTION_UNSPECIFIED : editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            switch (action) {
                case EditorInfo.IME_ACTION_DONE: label = keyDone; break;
                case EditorInfo.IME_ACTION_GO: label = keyGo; break;
                case EditorInfo.IME_ACTION_PREVIOUS: label = keyPrev; break;
                case EditorInfo.IME_ACTION_NEXT: label = keyNext; break;
                case EditorInfo.IME_ACTION_SEARCH: label = keySearch; break;
                default: break;
            }
            return label != null ? label : ok;
        }
        if ("*space".equals(key) || "*abc".equals(key) || "*123".equals(key)) {
            return getSpecialKeyText(key);
        }
        if ("*shift".equals(key)) {
            return "\u21E7";
        }
        if ("*del".equals(key)) {
            return "\u232B";
        }
        if ("*lang".equals(key)) {
            return "\uD83C\uDF10";
        }
        if ("*alt".equals(key)) {
            return "#+=";
        }
        if ("*hide".equals(key)) {
            return "\u2304";
        }
        return key.substring(1);
    }

    private static float weightFor(String key) {
        if ("*space".equals(key)) {
            return 4f;
        }
        if ("*enter".equals(key)) {
            return 2f;
        }
        return key.length() > 1 && key.charAt(0) == '*' ? 1.5f : 1f;
    }

    // ---- drawing and touch ----

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureLayouts();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(Math.max(1, rows.size()) * dp(ROW_HEIGHT_DP));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeKeys(w, h);
    }

    private void placeKeys(int width, int height) {
        if (rows.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        float maxWeight = 0;
        for (List<MySpinKeyboardButton> row : rows) {
            float weight = 0;
            for (MySpinKeyboardButton button : row) {
                weight += button.getWeight();
            }
            maxWeight = Math.max(maxWeight, weight);
        }
        float unit = width / maxWeight;
        float rowHeight = (float) height / rows.size();
        float gap = dp(KEY_GAP_DP);
        for (int r = 0; r < rows.size(); r++) {
            List<MySpinKeyboardButton> row = rows.get(r);
            float weight = 0;
            for (MySpinKeyboardButton button : row) {
                weight += button.getWeight();
            }
            float x = (width - weight * unit) / 2;
            float top = r * rowHeight;
            for (MySpinKeyboardButton button : row) {
                float w = button.getWeight() * unit;
                button.setBounds(x + gap, top + gap, x + w - gap, top + rowHeight - gap);
                x += w;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(primaryColor);
        int index = 0;
        for (List<MySpinKeyboardButton> row : rows) {
            for (MySpinKeyboardButton button : row) {
                boolean highlighted = button.isPressed() || index == focusedIndex;
                Drawable pushed = null;
                if (highlighted) {
                    int res = getResourceIdForTag("*flyinpushed");
                    pushed = res != 0 ? getResources().getDrawable(res, null) : null;
                }
                if (pushed != null) {
                    pushed.setBounds((int) button.getBounds().left, (int) button.getBounds().top,
                            (int) button.getBounds().right, (int) button.getBounds().bottom);
                    pushed.draw(canvas);
                } else {
                    keyPaint.setColor(highlighted ? primaryColor : secondaryColor);
                    canvas.drawRoundRect(button.getBounds(), cornerRadius, cornerRadius, keyPaint);
                }
                textPaint.setColor(highlighted ? secondaryColor : primaryColor);
                float y = button.getBounds().centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(button.getLabel() == null ? "" : button.getLabel(), button.getBounds().centerX(), y, textPaint);
                index++;
            }
        }
    }

    private MySpinKeyboardButton buttonAt(int x, int y) {
        for (List<MySpinKeyboardButton> row : rows) {
            for (MySpinKeyboardButton button : row) {
                if (button.contains(x, y)) {
                    return button;
                }
            }
        }
        return null;
    }

    private MySpinKeyboardButton findButton(String key) {
        ensureLayouts();
        for (List<MySpinKeyboardButton> row : rows) {
            for (MySpinKeyboardButton button : row) {
                if (button.getKey().equals(key)) {
                    return button;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                MySpinKeyboardButton button = buttonAt(x, y);
                if (button != null && interceptButtonTouch(button, x, y)) {
                    return true;
                }
                setPressedButton(button);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (pressedButton != null && !pressedButton.contains(x, y)) {
                    setPressedButton(buttonAt(x, y));
                }
                return true;
            case MotionEvent.ACTION_UP: {
                MySpinKeyboardButton button = pressedButton;
                setPressedButton(null);
                if (button != null && button.contains(x, y)) {
                    onKeyClick(button.getKey());
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                setPressedButton(null);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setPressedButton(MySpinKeyboardButton button) {
        if (pressedButton != null) {
            pressedButton.setPressed(false);
        }
        pressedButton = button;
        if (button != null) {
            button.setPressed(true);
        }
        invalidate();
    }

    /** D-pad / focus control: arrows move the highlighted key, centre or enter clicks it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<String> keys = getKeys();
        if (keys.isEmpty()) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                focusedIndex = focusedIndex <= 0 ? keys.size() - 1 : focusedIndex - 1;
                invalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                focusedIndex = (focusedIndex + 1) % keys.size();
                invalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (focusedIndex >= 0 && focusedIndex < keys.size()) {
                    int index = focusedIndex;
                    onKeyClick(keys.get(index));
                    if (index < getKeys().size()) {
                        focusedIndex = index;
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // ---- editing ----

    /**
     * Clicks a key of the current layout as if it was tapped.
     * @return false when the key is not on the current layout or no EditText is set
     */
    public boolean clickKey(String key) {
        if (editText == null || findButton(key) == null) {
            return false;
        }
        onKeyClick(key);
        return true;
    }

    private void onKeyClick(String key) {
        Logger.logDebug(LOG, "MySpinKeyboardBaseView/onKeyClick " + key);
        if (editText == null) {
            return;
        }
        if ("*shift".equals(key)) {
            setType(currentType == TYPE_MAIN ? TYPE_SHIFT : currentType == TYPE_SHIFT ? TYPE_SHIFT_LOCK : TYPE_MAIN);
        } else if ("*del".equals(key)) {
            int start = selectionStart();
            int end = selectionEnd();
            if (!handleBackspace(start, end)) {
                defaultBackspace(start, end);
            }
        } else if ("*enter".equals(key)) {
            onEnter();
        } else if ("*space".equals(key)) {
            commitKey(" ");
        } else if ("*123".equals(key)) {
            setType(TYPE_DIGITS);
        } else if ("*abc".equals(key)) {
            setType(TYPE_MAIN);
        } else if ("*alt".equals(key)) {
            setType(TYPE_ALT);
        } else if ("*lang".equals(key)) {
            onLanguageSwitch();
        } else if ("*hide".equals(key)) {
            dismiss();
        } else {
            commitKey(key);
        }
    }

    private void onEnter() {
        int action = editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        boolean multiLine = (editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        boolean noAction = action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE;
        if (multiLine && noAction) {
            commitKey("\n");
        } else {
            editText.onEditorAction(noAction ? EditorInfo.IME_ACTION_DONE : action);
        }
    }

    private int selectionStart() {
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        return start < 0 ? editText.getText().length() : start;
    }

    private int selectionEnd() {
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        return end < 0 ? editText.getText().length() : end;
    }

    private void commitKey(String text) {
        int start = selectionStart();
        int end = selectionEnd();
        if (jamoPending && composeJamo(text, start, end)) {
            return;
        }
        String original = editText.getText().toString();
        String updated = replaceRange(text, start, end);
        editText.setText(updated);
        if (!handleTextChange(original, updated, start, end)) {
            int cursor = start + text.length();
            setSelection(cursor);
            commitText(text, cursor, cursor);
        }
        jamoPending = true;
        // shift holds for one character only
        if (currentType == TYPE_SHIFT) {
            applyType(TYPE_MAIN);
        }
    }

    /**
     * Called after typed text was put in place of the selection, with start and end at the cursor
     * right after it. A subclass may rewrite the characters before the cursor (replacing the range
     * from start minus their count to end); the default keeps the text as typed.
     */
    protected void commitText(String text, int start, int end) {
    }

    private void defaultBackspace(int start, int end) {
        String original = editText.getText().toString();
        int from = start;
        if (start == end) {
            if (start == 0) {
                return;
            }
            from = start - 1;
            if (from > 0 && Character.isLowSurrogate(original.charAt(from)) && Character.isHighSurrogate(original.charAt(from - 1))) {
                from--;
            }
        }
        String updated = replaceRange("", from, end);
        editText.setText(updated);
        if (!handleTextChange(original, updated, start, end)) {
            setSelection(from);
        }
    }

    /** The EditText's text with the range replaced; the range is clamped to the text. */
    protected String replaceRange(String replacement, int start, int end) {
        String text = editText.getText().toString();
        int from = Math.max(0, Math.min(Math.min(start, end), text.length()));
        int to = Math.max(from, Math.min(Math.max(start, end), text.length()));
        return text.substring(0, from) + replacement + text.substring(to);
    }

    /**
     * Checks that the EditText took the updated text as given. When it did not (an input filter
     * or a listener changed it) the cursor is placed here: back on the old range when the edit was
     * refused, else at the end.
     * @return true when the cursor was placed here, false when the caller places it
     */
    protected boolean handleTextChange(String originalText, String updatedText, int start, int end) {
        String current = editText.getText().toString();
        if (current.equals(updatedText)) {
            return false;
        }
        if (current.equals(originalText)) {
            int length = current.length();
            editText.setSelection(Math.max(0, Math.min(start, length)), Math.max(0, Math.min(end, length)));
        } else {
            editText.setSelection(current.length());
        }
        return true;
    }

    /** Moves the cursor, clamped to the text. */
    protected void setSelection(int position) {
        editText.setSelection(Math.max(0, Math.min(position, editText.getText().length())));
    }
}
