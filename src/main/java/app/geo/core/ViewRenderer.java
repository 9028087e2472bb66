/*
 * Abstract GLSurfaceView.Renderer that adds resume, pause and destroy hooks, plus paired GL
 * resource setup and release, for subclasses to implement.
 */
package app.geo.core;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;

public abstract class ViewRenderer implements GLSurfaceView.Renderer {

    public ViewRenderer() {
        new WeakReference<>(null);
    }

    public void bindTarget(Object target) {
        new WeakReference<>(target);
    }

    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestroy();
    public abstract void releaseGlResources();
    public abstract void initGlResources();
}
