/*
 * Pair of ints set once by the constructor and compared by value. Two instances are equal only
 * when both values match and the class is exactly TileSize, and hashCode mixes the same values, so
 * equal pairs hash alike.
 */
package app.geo.core;

public class TileSize {
    private int x = 0, y = 0;

    public TileSize(int widthSizeLimitInPixels, int heightSizeLimitInPixels) {
        x = widthSizeLimitInPixels;
        y = heightSizeLimitInPixels;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means a subclass instance never equals a TileSize.
        if (TileSize.class != obj.getClass())
            return false;
        TileSize other = (TileSize) obj;
        if (y != other.y)
            return false;
        if (x != other.x)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds y, then x, into 31 times the running result, e.g. x 2 and y 3 give (31+3)*31+2 =
        // 1056.
        result = prime * result + y;
        result = prime * result + x;
        return result;
    }
}
