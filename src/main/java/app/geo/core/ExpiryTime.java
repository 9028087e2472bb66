package app.geo.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Expiry dates for cached tiles and quiet stream closing.
 */
public final class ExpiryTime {
    private ExpiryTime() {
    }

    /**
     * The moment the given number of seconds from now.
     */
    public static Date of(long seconds) {
        // Seconds are multiplied in long arithmetic: 3600 gives one hour from now. Negative values
        // give a past date.
        return new Date(System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * Expiry for data stored under a source's lifetime in seconds.
     */
    public static Date forFormat(int seconds) {
        return of(seconds);
    }

    public static void close(FileInputStream stream) {
        closeQuietly(stream);
    }

    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Close failures are only logged at debug level, never rethrown.
                Logger2.debug("ExpiryTime", "close failed: %s", e.getMessage());
            }
        }
    }
}
