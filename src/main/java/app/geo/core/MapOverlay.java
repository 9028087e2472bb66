/*
 * Defines a map layer that holds GL resources, can be shown or hidden, and draws itself.
 */
package app.geo.core;

import java.util.List;

public interface MapOverlay {
    List<GlResource> getItems();
    void show();
    void hide();
    void draw(RenderState state, float[] projMatrix, float width, float height);
}
