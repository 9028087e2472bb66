package app.geo.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test support: a laid-out map view as an app builds it, and frames run on the main thread.
 */
final class MapTestViews {
    private MapTestViews() {
    }

    /**
     * A MapView2 with 256-pixel tiles, measured and laid out at width x height.
     */
    static MapView2 laidOut(int width, int height) {
        MapView2 view = new MapView2(RuntimeEnvironment.getApplication());
        // 256 px tiles, which the tests' pixel arithmetic assumes, e.g. 512 px spans two tiles.
        view.setDisplayOptions(256, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout gives the view its size; projections in the tests depend on it.
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Lets the main looper run for one frame time (16 ms).
     */
    static void frame() {
        // 16 ms roughly matches one 60 Hz frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
