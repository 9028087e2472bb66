package app.geo.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import com.here.android.mpa.common.GeoBoundingBox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One map tile (x, y at zoom z) of one layer: its bitmap, load task, expiry, GL texture and screen
 * placement. State -1 means no texture has been made from the current bitmap; 1 means uploaded.
 */
public class Tile {
    /** Milliseconds a newly loaded tile takes to fade in. */
    private static final long FADE_MILLIS = 250;
    /**
     * Tiles are held weakly, so releaseAll reaches every live tile without keeping dropped ones in
     * memory. WeakHashMap is not thread-safe, so every access locks the set.
     */
    private static final Set<Tile> live = Collections.newSetFromMap(new WeakHashMap<Tile, Boolean>());

    private final int x;
    private final int y;
    private final int zoom;
    private final String format;
    private GeoBoundingBox box;
    private volatile Bitmap bitmap;
    private volatile Object task;
    private volatile boolean loaded;
    private volatile boolean loading;
    private boolean visible;
    private boolean fadeEnabled = true;
    private Date expiry;
    private Object error;
    private int state = -1;
    private int textureId = -1;
    private long loadedAt;
    private int left, top, width, height;
    private int[] buffers;

    /**
     * @param query identifies the layer and its scheme and languages; it is part of the cache key
     */
    public Tile(int x, int y, int zoom, String query) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        // A null query becomes "", so the cache key can still be formed.
        this.format = query == null ? "" : query;
        synchronized (live) {
            live.add(this);
        }
    }

    /**
     * Unique per x, y and zoom (x and y below 2^29).
     */
    public static long key(int x, int y, int z) {
        // Zoom takes bits 58 and up, x bits 29 to 57, y bits 0 to 28. Example: key(3, 5, 2) = (2
        // << 58) | (3 << 29) | 5. Zoom up to 31 keeps the key positive.
        return ((long) z << 58) | ((long) x << 29) | (long) y;
    }

    /**
     * File name for the disk cache: layer query, zoom, x and y.
     */
    public static String cacheKey(String name, int x, int y, int z) {
        // Any character other than letters, digits, dot, underscore and hyphen becomes "_".
        // Example: "base/en" at zoom 4, x 8, y 5 gives "base_en_4_8_5".
        return (name == null ? "" : name).replaceAll("[^A-Za-z0-9._-]", "_") + "_" + z + "_" + x + "_" + y;
    }

    /**
     * The GL context is gone: every texture name is void, so tiles must be uploaded again.
     */
    public static void releaseAll() {
        synchronized (live) {
            for (Tile tile : new ArrayList<>(live)) {
                // Only the fields are reset; the names belonged to the lost context, so nothing is
                // deleted through GL.
                tile.textureId = -1;
                tile.state = -1;
                tile.buffers = null;
            }
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    public long getKey() {
        return key(x, y, zoom);
    }

    public String getCacheKey() {
        return cacheKey(format, x, y, zoom);
    }

    public String getName() {
        return zoom + "/" + x + "/" + y;
    }

    public String getFormat() {
        return format;
    }

    public boolean matches(int x, int y, int z) {
        return this.x == x && this.y == y && this.zoom == z;
    }

    public GeoBoundingBox getBox() {
        return box;
    }

    public void setBox(GeoBoundingBox box) {
        this.box = box;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A new bitmap needs a new texture; the old texture name is left for the renderer to free.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // State -1 makes the next draw upload this bitmap as a new texture.
        this.state = -1;
        // A null bitmap ends the load without marking the tile loaded.
        this.loaded = bitmap != null;
        this.loading = false;
        // Restarts the fade-in clock that fadeAlpha measures from.
        this.loadedAt = System.currentTimeMillis();
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public Date getExpiry() {
        // Date is mutable, so it is copied both on the way in and on the way out.
        return expiry == null ? null : new Date(expiry.getTime());
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry == null ? null : new Date(expiry.getTime());
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Resetting also forgets the texture and buffer names, so the next draw makes new ones.
        // The old names are not deleted here.
        if (state == -1) {
            textureId = -1;
            buffers = null;
        }
    }

    /**
     * 1 while a load is running, -1 otherwise.
     */
    public int getPendingState() {
        // A set task counts as pending even after loading was cleared.
        return loading || task != null ? 1 : -1;
    }

    public Object getTask() {
        return task;
    }

    public void setTask(Object task) {
        this.task = task;
        // Clearing the task also ends loading.
        loading = task != null;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // Only true ends loading; setting false leaves loading unchanged.
        if (loaded) {
            loading = false;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Something to draw: a bitmap or an uploaded texture.
     */
    public boolean isReady() {
        // A bitmap counts even before upload, because draw uploads it when needed.
        return bitmap != null || (state != -1 && textureId != -1);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void cancelLoad() {
        Object t = task;
        // Only Request and AsyncTask tasks can be cancelled; any other task object is simply
        // dropped.
        if (t instanceof Request) {
            ((Request) t).cancel();
        } else if (t instanceof AsyncTask) {
            ((AsyncTask<?, ?, ?>) t).cancel(true);
        }
        task = null;
        loading = false;
    }

    /**
     * Drops the load and the bitmap; the texture name stays for the renderer to release.
     */
    public void dispose() {
        // After removal from the set, releaseAll no longer resets this tile.
        cancelLoad();
        bitmap = null;
        loaded = false;
        visible = false;
        synchronized (live) {
            live.remove(this);
        }
    }

    /**
     * Alpha of the fade-in: 1 once FADE_MILLIS have passed since the bitmap arrived.
     */
    float fadeAlpha(long now, boolean distribute) {
        // Gives full alpha when this tile's fade is off, when distribute is set, or when
        // animations are off app-wide.
        if (!fadeEnabled || distribute || !SettingsFactory.getInstance().areAnimationsEnabled()) {
            return 1f;
        }
        // Example: 100 ms after arrival gives 100 / 250 = 0.4. The lower clamp covers a clock that
        // reads earlier than loadedAt.
        return Math.min(1f, Math.max(0f, (now - loadedAt) / (float) FADE_MILLIS));
    }

    /**
     * Draws the tile at its laid-out place (GL thread). Returns false when there was nothing to
     * draw or the fade is still running, so the caller renders again.
     */
    public boolean draw(RenderState rs, float[] mvpMatrix, int viewHeight, boolean distribute) {
        // The upload happens here on the GL thread. A missing or recycled bitmap cannot be
        // uploaded, so nothing is drawn.
        if (textureId == -1 || state == -1) {
            Bitmap b = bitmap;
            if (b == null || b.isRecycled()) {
                return false;
            }
            // Any earlier texture name is not deleted here.
            int[] t = new int[1];
            GLES20.glGenTextures(1, t, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamp-to-edge is needed for non-power-of-two textures in GLES 2.0 and keeps edges
            // from sampling the opposite side.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
            textureId = t[0];
            state = 1;
        }
        // Screen y grows downwards, GL y upwards.
        float l = left, r = left + width, tp = viewHeight - top, bt = viewHeight - (top + height);
        FloatBuffer vertices = floatBuffer(new float[] {l, bt, l, tp, r, bt, r, tp});
        // v = 0 pairs with the top vertices, so bitmap row 0 is drawn at the top of the screen.
        FloatBuffer texCoords = floatBuffer(new float[] {0, 1, 0, 0, 1, 1, 1, 0});
        // 12 bytes hold six 16-bit unsigned indices: triangles 0-1-2 and 1-2-3 cover the quad.
        CharBuffer indices = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder()).asCharBuffer();
        indices.put(new char[] {0, 1, 2, 1, 2, 3}).position(0);
        // Buffers are rebuilt on every draw, so the previous three are deleted first to keep them
        // from piling up.
        if (buffers != null) {
            GLES20.glDeleteBuffers(3, buffers, 0);
        }
        buffers = new int[3];
        GLES20.glGenBuffers(3, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // 32 bytes is 8 floats of 4 bytes: four x, y pairs.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 32, vertices, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 32, texCoords, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps these buffers from staying bound for later GL calls.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[2]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 12, indices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        float alpha = fadeAlpha(System.currentTimeMillis(), distribute);
        rs.drawQuad(rs.getTileProgram(), textureId, mvpMatrix, vertices, texCoords, indices, buffers[0], buffers[1], buffers[2], alpha);
        // Returns false while the fade runs, so the caller keeps rendering frames.
        return alpha >= 1f;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
