// Stand-in for HERE's Android SDK type com.here.android.mpa.common.ViewRect.
package com.here.android.mpa.common;

/**
 * A screen rectangle in pixels: top-left corner plus width and height.
 */
public class ViewRect {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ViewRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isValid() {
        return width > 0 && height > 0;
    }
}
