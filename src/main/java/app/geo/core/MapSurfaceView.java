/*
 * Wraps GLSurfaceView and picks one of two render paths when a RenderState is attached. The first
 * is on-demand rendering on the GL thread. The second posts frames to the UI thread. The paused
 * and framePending flags are shared by scheduleRender and the posted frame. attachRenderer must be
 * called before any frame reaches a renderer.
 */
package app.geo.core;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the map is rendered on. With OpenGL ES 2 it renders on the GL thread when asked to.
 * Without it (as on a plain JVM) no GL thread is started: a requested frame runs on the main thread,
 * so the engine's per-frame work (camera, tile selection and loading) still happens.
 */
public class MapSurfaceView extends GLSurfaceView {
    /**
     * About one refresh interval at 60 frames per second.
     */
    private static final long FRAME_MILLIS = 16;
    private RenderState renderer;
    private final boolean glAvailable;
    private boolean paused;
    /**
     * Merges requests: any number of scheduleRender calls before the frame runs post only one
     * frame.
     */
    private boolean framePending;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Cleared before drawing, so a render requested during this frame schedules the next
            // one.
            framePending = false;
            // A frame that arrives while paused is dropped; resumeRendering schedules a new one.
            if (renderer != null && !paused) {
                renderer.onDrawFrame(null);
            }
        }
    };

    public MapSurfaceView(Context context) {
        super(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        glAvailable = am != null && am.getDeviceConfigurationInfo() != null
                && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void attachRenderer(final RenderState state) {
        renderer = state;
        if (glAvailable) {
            // Must come before setRenderer, which starts the GL thread.
            setEGLContextClientVersion(2);
            setRenderer(new Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    state.onSurfaceCreated(gl, config);
                    // GL resources are created only once a context exists.
                    state.initGlResources();
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    state.onSurfaceChanged(gl, width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    state.onDrawFrame(gl);
                }
            });
            // The GL thread draws only when requestRender is called.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        } else {
            // Without GL there is no surface callback, so the resources are set up right away.
            state.initGlResources();
        }
    }

    public boolean isGlAvailable() {
        return glAvailable;
    }

    public void scheduleRender() {
        if (glAvailable) {
            requestRender();
        } else if (!framePending) {
            framePending = true;
            // one frame per display refresh at most, as a GL thread would render
            UiThread.postDelayed(frame, FRAME_MILLIS);
        }
    }

    public void pauseRendering() {
        paused = true;
        if (glAvailable) {
            // Pausing the view stops the GL thread; the fallback path relies on the paused flag
            // alone.
            onPause();
        }
    }

    public void resumeRendering() {
        paused = false;
        if (glAvailable) {
            onResume();
        } else {
            // Frames were dropped while paused, so the fallback loop must be restarted.
            scheduleRender();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!glAvailable && renderer != null) {
            // The fallback gets its size from layout because no surface callback delivers it.
            renderer.onSurfaceChanged(null, w, h);
            scheduleRender();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (glAvailable && renderer != null) {
            final RenderState state = renderer;
            // GL objects can only be deleted on the GL thread, so the release is queued there. It
            // is queued before the superclass handles the surface loss.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    state.releaseGlResources();
                }
            });
        }
        super.surfaceDestroyed(holder);
    }
}
