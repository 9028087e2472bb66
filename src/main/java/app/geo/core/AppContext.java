package app.geo.core;

import android.content.Context;

/**
 * The application context the SDK works with: the one handed in by the first map view, or else
 * the running application found through the framework.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void setContext(Context ctx) {
        if (ctx != null) {
            // The application context is kept rather than the one handed in, so no view or
            // activity is held. A context without one is kept as it is.
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    public static Context getContext() {
        if (context == null) {
            try {
                // Looked up by reflection. Any failure leaves the context null, and the next call
                // tries again.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    context = (Context) app;
                }
            } catch (Exception e) {
                Logger2.debug("AppContext", "no current application: %s", e.getMessage());
            }
        }
        return context;
    }
}
