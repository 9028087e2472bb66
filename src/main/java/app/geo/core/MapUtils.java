/*
 * Static helpers that turn map bounds and tile sizes into comma-separated strings and find the
 * class given as the first generic type argument of an object's superclass.
 */
package app.geo.core;

import com.here.android.mpa.common.GeoBoundingBox;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class MapUtils {
    /**
     * Order is west longitude, south latitude, east longitude, north latitude: top-left (52.5,
     * 13.3) and bottom-right (52.4, 13.5) give "13.3,52.4,13.5,52.5".
     */
    public static String formatBounds(GeoBoundingBox bounds) {
        StringBuilder builder = new StringBuilder();
        builder.append(bounds.getTopLeft().getLongitude());
        builder.append(",");
        builder.append(bounds.getBottomRight().getLatitude());
        builder.append(",");
        builder.append(bounds.getBottomRight().getLongitude());
        builder.append(",");
        builder.append(bounds.getTopLeft().getLatitude());
        return builder.toString();
    }

    /**
     * Sizes (256,0), (0,512) and (128,64) give "w256,h512,w128-h64"; a size with neither dimension
     * positive adds an empty item between commas.
     */
    static String formatTileSizes(List<TileSize> sizes) {
        StringBuilder builder = new StringBuilder();
        for (TileSize size : sizes) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            int width = size.getX();
            int height = size.getY();
            if (width > 0) {
                builder.append("w").append(width);
            }
            if (width > 0 && height > 0) {
                builder.append("-");
            }
            if (height > 0) {
                builder.append("h").append(height);
            }
        }
        return builder.toString();
    }

    /**
     * Works only when the runtime class directly extends a parameterized superclass; an anonymous
     * subclass of Foo<List<String>> gives List.class, and a type variable or plain superclass
     * gives null.
     */
    static Class<?> resolveTypeArgument(Object instance) {
        Preconditions.checkNotNull(instance, "Generic instance is null");

        Type superclass = instance.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) superclass;
            Type type = pt.getActualTypeArguments()[0];
            if (type != null) {
                if (type instanceof Class) {
                    return (Class<?>) type;
                }
                if (type instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) type).getRawType();
                }
            }
        }

        return null;
    }
}
