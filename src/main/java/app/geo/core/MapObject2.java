/*
 * Holds a shape, a stroke width and an ARGB colour. Each frame projects the shape into a direct
 * float buffer of view-pixel vertices, and those vertices are drawn as a line strip with the
 * marker shader. layout must run before draw: until it has run, the outline buffer is null and
 * draw does nothing. The bounding box comes straight from the shape coordinates.
 */
package app.geo.core;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A shape drawn over the map: an outline ring with a stroke width and a colour. Subclasses draw
 * the fill; this base draws the outline.
 */
public abstract class MapObject2 extends MapObjectGroup {
    /**
     * A private copy of the caller's list, so later changes to that list do not move the shape.
     */
    private List<GeoCoordinate> shape;
    /**
     * Width in pixels; 0 turns the outline off in draw.
     */
    private int strokeWidth = 1;
    private int color = Color.BLACK;
    /**
     * Three floats per vertex (x, y, z), rebuilt on each layout.
     */
    private FloatBuffer outline;
    private int outlineCount;

    protected MapObject2(List<GeoCoordinate> shape) {
        // Copies the list here and in setShape, so the stored shape stays separate from the
        // caller's list.
        this.shape = new ArrayList<>(shape);
    }

    protected void setShape(List<GeoCoordinate> shape) {
        this.shape = new ArrayList<>(shape);
    }

    public void setStrokeWidth(int strokeWidth) {
        // Negative widths are rejected; 0 is allowed.
        Preconditions.checkArgument(strokeWidth >= 0, "Stroke width should be >= 0.");
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getOpacity() {
        // Opacity is the alpha byte of the colour, from 0 to 255.
        return Color.alpha(color);
    }

    @Override
    public GeoBoundingBox getBoundingBox() {
        return GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(shape);
    }

    /**
     * Projects the outline into view pixels (GL y up) for the next draw.
     */
    protected void prepareBuffers(RenderState.Projection projection) {
        List<GeoCoordinate> ring = shape;
        // Each vertex takes 3 floats of 4 bytes, so 5 coordinates need 60 bytes. Math.max keeps
        // the allocation nonzero for an empty shape. Native byte order is used because GL reads
        // the buffer directly.
        ByteBuffer bb = ByteBuffer.allocateDirect(Math.max(1, ring.size()) * 3 * 4);
        bb.order(ByteOrder.nativeOrder());
        outline = bb.asFloatBuffer();
        for (GeoCoordinate c : ring) {
            PointF p = projection.toScreenF(c);
            // Screen y grows downward and GL y grows upward, so y is flipped. With a view height
            // of 800, p.y 100 becomes 700.
            outline.put(p.x).put(projection.getViewHeight() - p.y).put(0f);
        }
        // Rewinds the buffer so GL reads from the first vertex.
        outline.position(0);
        outlineCount = ring.size();
    }

    @Override
    public void layout(int width, int height, RenderState.Projection projection) {
        prepareBuffers(projection);
    }

    @Override
    public void draw(RenderState state, float[] mvpMatrix, int width, int height) {
        // The int overload forwards to the float one, which subclasses can override.
        draw(state, mvpMatrix, (float) width, (float) height);
    }

    /**
     * Draws the outline in the base colour when there is a stroke.
     */
    public void draw(RenderState rs, float[] mvpMatrix, float width, float height) {
        // A line needs at least two vertices.
        if (outline == null || strokeWidth <= 0 || outlineCount < 2) {
            return;
        }
        GLES20.glUseProgram(rs.getMarkerProgram());
        GLES20.glEnableVertexAttribArray(rs.markerAttrPosition);
        // Stride 12 is 3 floats of 4 bytes each.
        GLES20.glVertexAttribPointer(rs.markerAttrPosition, 3, GLES20.GL_FLOAT, false, 12, outline);
        // Channels are scaled to 0..1, so 0xFF00FF00 becomes (0, 1, 0, 1).
        GLES20.glUniform4fv(rs.markerUniformColor, 1, new float[] {Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f}, 0);
        GLES20.glUniformMatrix4fv(rs.markerUniformMvp, 1, false, mvpMatrix, 0);
        GLES20.glLineWidth(strokeWidth);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, outlineCount);
        // Disabling the array keeps later draws from reading this attribute.
        GLES20.glDisableVertexAttribArray(rs.markerAttrPosition);
    }
}
