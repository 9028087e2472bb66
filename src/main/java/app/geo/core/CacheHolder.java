/*
 * Process-wide singleton that passes requests to a CacheStore obtained once from RequestDispatcher
 * on first use, under a lock on CacheStore.class.
 */
package app.geo.core;

import android.content.Context;

public class CacheHolder {

    private static volatile CacheHolder instance;
    private static CacheStore cache = null;
    private Context context;

    private
    CacheHolder(Context context) {
        this.context = context;
    }

    public static
    CacheHolder getInstance(Context context) {
        // Double-checked locking on the volatile field; only the context of the very first call is
        // kept and later contexts are ignored.
        if (CacheHolder.instance == null) {

            synchronized (CacheHolder.class) {
                if (CacheHolder.instance == null) {
                    CacheHolder.instance = new CacheHolder(context);
                }
            }
        }
        return CacheHolder.instance;
    }

    public void store(Request request) {
        synchronized (CacheStore.class) {
            if (cache == null) {
                cache = RequestDispatcher.getInstance(this.context);
            }
        }
        cache.send(request);
    }
}
