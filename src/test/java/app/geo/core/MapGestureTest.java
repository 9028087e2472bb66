package app.geo.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapGestureTest {
    private MapView2 view;
    private MapDisplay display;
    private final List<String> pans = new ArrayList<>();

    @Before
    public void openMap() {
        view = MapTestViews.laidOut(600, 400);
        display = view.getMap();
        // Flick off so the map stops where the finger lifts; kinetic motion after ACTION_UP would
        // move the spots the asserts check.
        display.getGestureHandler().setKineticFlickEnabled(false);
        // Records only onPan* callbacks; boolean methods get false and the rest null, so the proxy
        // answers every method of the interface.
        display.getGestureHandler().addOnGestureListener((MapGesture.OnGestureListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MapGesture.OnGestureListener.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("onPan")) {
                        pans.add(method.getName());
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        display.setCenter(new GeoCoordinate(48.0, 11.0), Map.Animation.NONE, 10);
    }

    /**
     * The spot under the finger stays under it for the whole drag; the zoom does not change.
     */
    @Test
    public void dragPansTheMapWithTheFinger() {
        GeoCoordinate grabbed = display.screenToGeo(new PointF(300, 200));
        drag(300, 200, 400, 260);
        assertAt(400, 260, grabbed);
        assertEquals(10, display.getZoomLevel(), 0);
    }

    /**
     * Spreading two fingers from 100 to 150 px apart raises the zoom by 0.5 and draws the centre a third of the way
     * to the spot between them; with pinch zoom off it neither zooms nor moves the map. A drag after the app
     * recentres the map moves on from the new centre. Listeners hear each gesture start and end.
     */
    @Test
    public void pinchZoomsAboutTheFingersAndLaterDragsStartFromTheCurrentCentre() {
        GeoCoordinate between = display.screenToGeo(new PointF(200, 150));
        // Down 100 px apart; the first move at 100 sets the baseline and the move to 150 gives the
        // 1.5 spread.
        pinch(200, 150, 100, 150);
        assertEquals(10.5, display.getZoomLevel(), 1e-9);
        // That spot's offset from the view centre (300, 200) shrinks by 1.5 and then grows by 2^0.5 with the zoom.
        float x = 300 - 100 / 1.5f * (float) Math.sqrt(2), y = 200 - 50 / 1.5f * (float) Math.sqrt(2);
        // Worked: x = 300 - 66.7 * 1.414 ≈ 205.7, y = 200 - 33.3 * 1.414 ≈ 152.9.
        assertAt(x, y, between);
        display.getGestureHandler().setPinchEnabled(false);
        // A 100 to 200 spread would change the zoom if pinch were still on.
        pinch(200, 150, 100, 200);
        assertEquals(10.5, display.getZoomLevel(), 1e-9);
        assertAt(x, y, between);

        GeoCoordinate recentred = new GeoCoordinate(47.0, 12.0);
        display.setCenter(recentred, Map.Animation.NONE);
        drag(300, 200, 350, 200);
        assertAt(350, 200, recentred);
        // Three start/end pairs: both pinches, including the one with pinch zoom off, and the
        // drag.
        assertEquals(Arrays.asList("onPanStart", "onPanEnd", "onPanStart", "onPanEnd", "onPanStart", "onPanEnd"), pans);
    }

    /**
     * A quick two-finger tap zooms out one level; two fingers resting past the tap window (1 s) and lifted are no
     * tap and leave the zoom.
     */
    @Test
    public void quickTwoFingerTapZoomsOutButARestingTouchDoesNot() throws InterruptedException {
        // One distance only: fingers go down and up without spreading, which is a two-finger tap.
        pinch(300, 200, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, display.getZoomLevel(), 1e-9);

        long t = SystemClock.uptimeMillis();
        send(t, MotionEvent.ACTION_DOWN, 250, 200);
        // Index 1 shifted into the action marks the second pointer as the one going down.
        send(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 200, 350, 200);
        // The handler times the window by the wall clock, so the fingers truly rest.
        for (long until = System.currentTimeMillis() + 1100; System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
        }
        send(t, MotionEvent.ACTION_MOVE, 250, 200, 350, 200);
        // Index 1 again: the second pointer lifts first, then ACTION_UP lifts the last one.
        send(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 200, 350, 200);
        send(t, MotionEvent.ACTION_UP, 250, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, display.getZoomLevel(), 1e-9);
    }

    /**
     * Two fingers on a horizontal line about (x, y): down at the first distance apart, then moved through the
     * distances (the first move sets the baseline), then lifted.
     */
    private void pinch(float x, float y, float... distances) {
        long t = SystemClock.uptimeMillis();
        // Half the spread on each side of (x, y).
        float d = distances[0] / 2;
        send(t, MotionEvent.ACTION_DOWN, x - d, y);
        send(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d, y, x + d, y);
        for (float distance : distances) {
            d = distance / 2;
            send(t, MotionEvent.ACTION_MOVE, x - d, y, x + d, y);
        }
        send(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d, y, x + d, y);
        send(t, MotionEvent.ACTION_UP, x - d, y);
        // Runs the main-thread work the gesture posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        send(t, MotionEvent.ACTION_DOWN, fromX, fromY);
        send(t, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        send(t, MotionEvent.ACTION_MOVE, toX, toY);
        send(t, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAt(float x, float y, GeoCoordinate where) {
        PointF p = display.geoToScreen(where);
        assertEquals(x, p.x, 0.5);
        assertEquals(y, p.y, 0.5);
    }

    /**
     * Sends an event with one pointer per (x, y) pair through the view's touch dispatch.
     */
    private void send(long downTime, int action, float... xy) {
        // Two floats per pointer; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so each finger keeps its id across the events of
            // one gesture.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // All events of a gesture share downTime; eventTime is now.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event must not be used after recycle.
        event.recycle();
    }
}
