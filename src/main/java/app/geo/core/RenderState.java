/*
 * Renders one map frame per draw call: it clears the surface, draws bitmap tiles sorted by
 * distance from the camera's zoom, then lays out and draws map object groups on top. Callers hand
 * in work through setTiles, setMapObjects, releaseTexture and queueGlDeletes. The shared lists and
 * the texture delete buffer are guarded by their own locks and drained at the start of each
 * drawTiles. Projection converts between geographic coordinates and screen pixels using the latest
 * camera state given to updateCamera. Shader programs are compiled lazily on first request, and
 * their attribute and uniform locations are cached for drawQuad, which overlays use to draw
 * textured quads.
 */
package app.geo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapObject;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderState extends ViewRenderer {
    /**
     * Shared by every instance; each constructor call sets it to decode as RGB_565.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private int clearAlpha;
    private int clearBlue;
    private int clearGreen;
    private int clearRed;
    private RendererCallback callback = null;
    private MapObjectSource mapObjects = null;
    /**
     * Count of texture ids written into deleteBuffer since the last drawTiles; it never exceeds
     * maxDeletes.
     */
    private int pendingDeleteCount = 0;
    private int maxDeletes = 200;
    /**
     * Direct int buffer of texture ids awaiting deletion; it is also the lock for that queue and
     * for pendingDeleteCount.
     */
    private IntBuffer deleteBuffer;
    private boolean mapVisible = true;
    private final float[] mvpMatrix = new float[16];
    /**
     * Set by setTiles and read under its own lock only when tilesDirty is true, so drawTiles
     * iterates its copy in sortedTiles.
     */
    private ArrayList<Tile> pendingTiles;
    private boolean tilesDirty = false;
    /**
     * Resources handed over by queueGlDeletes, deleted during the next drawTiles by
     * drainDeleteQueue.
     */
    private LinkedList<GlResource> glDeleteQueue = new LinkedList<>();
    /**
     * While detached, only groups that report isAlwaysVisible are still drawn.
     */
    MapListener.MapListenerAdapter visibilityListener = new MapListener.MapListenerAdapter() {
        @Override
        public void onMapAttached(MapView2 view) {
            RenderState.this.mapVisible = true;
        }

        @Override
        public void onMapDetached(MapView2 view) {
            RenderState.this.mapVisible = false;
        }
    };
    private int tileProgram = 0;
    private int markerProgram = 0;
    /**
     * Guards the lazy creation and the deletion of both shader programs.
     */
    private Object shaderLock = new Object();
    private int tileAttrPosition = 0;
    private int tileAttrTexCoord = 0;
    private int tileUniformAlpha = 0;
    private int tileUniformMvp = 0;
    private int tileUniformTexture = 0;
    int markerAttrPosition = 0;
    int markerUniformColor = 0;
    int markerUniformMvp = 0;
    /**
     * Tiles in drawing order: zoom farthest from the camera's zoom first, so closer levels paint
     * over them.
     */
    private final ArrayList<Tile> sortedTiles = new ArrayList<>();
    private Projection projection = new Projection();
    private double lastZoom;
    /**
     * True only for a frame in which the camera zoom differed from the previous frame's.
     */
    private boolean zoomChanged = false;
    /**
     * Texture ids deleted in bulk by deleteGlObjects; releaseTexture removes each id it queues so
     * that id is not deleted twice.
     */
    private ArrayList<Integer> textureIds = new ArrayList<>(40);
    private int viewHeight;
    private int viewWidth;
    private Context context;

    /**
     * Receives frame, clear, size and surface notifications from this renderer; requestRender is
     * how the renderer asks for another frame.
     */
    interface RendererCallback {
        void onFrameStart();

        void onRenderPass(boolean flag);

        void onFrameEnd(boolean flag, long durationMillis);

        void onClear();

        void requestRender();

        void onGraphicsDetached();

        void onRenderBufferCreated();

        void onSizeChanged(int width, int height);
    }

    public RenderState(Context ctx, RendererCallback callback) {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.context = ctx;
        // Room for maxDeletes ints (200 × 4 = 800 bytes) in native order, since glDeleteTextures
        // reads the buffer directly.
        ByteBuffer buffer = ByteBuffer.allocateDirect(this.maxDeletes * 4);
        buffer.order(ByteOrder.nativeOrder());
        this.deleteBuffer = buffer.asIntBuffer();
        this.callback = callback;
    }

    /**
     * Splits an ARGB int into 0..255 parts, e.g. 0xFF808080 gives 128, 128, 128, 255, which
     * drawTiles turns into about 0.502 per channel and alpha 1.
     */
    public void setClearColor(int color) {
        this.clearRed = Color.red(color);
        this.clearGreen = Color.green(color);
        this.clearBlue = Color.blue(color);
        this.clearAlpha = Color.alpha(color);
    }

    protected void releaseTexture(Tile tile) {
        // Same lock that drawTiles takes before deleting, so an id is added either wholly before
        // or wholly after a deletion pass.
        synchronized (this.deleteBuffer) {
            if (tile.getTextureId() != -1) {
                // At the cap the id is only logged, not queued; the tile is reset to -1 in both
                // cases.
                if (this.pendingDeleteCount < this.maxDeletes) {
                    this.pendingDeleteCount++;
                    this.textureIds.remove(Integer.valueOf(tile.getTextureId()));
                    // put advances the buffer position; drawTiles rewinds it to 0 before and after
                    // deleting.
                    this.deleteBuffer.put(tile.getTextureId());
                } else {
                    Log.e("GLBitMapTileRenderer", "too many textures to delete");
                }
                tile.setTextureId(-1);
            }
        }
    }

    @Override // app.geo.core.ViewRenderer
    public void onResume() {
    }

    @Override // app.geo.core.ViewRenderer
    public void onPause() {
    }

    @Override // app.geo.core.ViewRenderer
    public void onDestroy() {
        releaseGlResources();
    }

    @Override // app.geo.core.ViewRenderer
    public void releaseGlResources() {
        // Textures and programs are deleted before the callback is told the graphics are gone.
        deleteGlObjects();
        this.callback.onGraphicsDetached();
    }

    @Override // app.geo.core.ViewRenderer
    public void initGlResources() {
        clearScreen();
        this.callback.onRenderBufferCreated();
    }

    /**
     * Runs one frame: it drains GL errors, deletes queued textures and buffers, clears, draws
     * tiles in depth order, then draws map object groups. It asks for another frame when any
     * visible tile is still pending or fails to draw, and returns 0 on every path.
     */
    public int drawTiles() {
        int err = GLES20.glGetError();
        while (err != 0) {
            Log.wtf("GL ERROR", "Encountered: " + err);
            err = GLES20.glGetError();
        }
        // Without a camera the previous zoom is reused, so zoomChanged ends up false.
        double level = this.projection.getCamera() != null ? this.projection.getCamera().getZoom() : this.lastZoom;
        if (this.lastZoom != level) {
            this.zoomChanged = true;
            this.lastZoom = level;
        } else {
            this.zoomChanged = false;
        }
        this.callback.onRenderPass(false);
        synchronized (this.deleteBuffer) {
            if (this.pendingDeleteCount > 0) {
                this.deleteBuffer.position(0);
                // Reads pendingDeleteCount ids from position 0, in the order releaseTexture wrote
                // them.
                GLES20.glDeleteTextures(this.pendingDeleteCount, this.deleteBuffer);
                this.deleteBuffer.position(0);
                this.pendingDeleteCount = 0;
            }
        }
        drainDeleteQueue();
        // Clears with the color set during the previous frame; the glClearColor call below applies
        // from the next clear on, so a setClearColor change shows one frame later.
        GLES20.glClear(16640);
        GLES20.glFlush();
        // color components are stored as 0..255, GL expects 0..1
        GLES20.glClearColor(this.clearRed / 255.0f, this.clearGreen / 255.0f, this.clearBlue / 255.0f, this.clearAlpha / 255.0f);
        // Without a camera tiles cannot be laid out, so the frame ends after clearing and map
        // objects are not drawn either.
        if (this.projection.getCamera() == null) {
            return 0;
        }
        // The copy is made under the list's own lock so later changes to that list do not touch
        // this frame's iteration; the sort runs outside the lock.
        if (this.tilesDirty) {
            synchronized (this.pendingTiles) {
                this.sortedTiles.clear();
                this.sortedTiles.ensureCapacity(this.pendingTiles.size());
                this.sortedTiles.addAll(this.pendingTiles);
            }
            this.tilesDirty = false;
            Collections.sort(this.sortedTiles, new TileDepthComparator(this.projection.getZoomLevel()));
        }
        boolean distribute = false;
        boolean partial = false;
        boolean blank = false;
        int size = this.sortedTiles.size();
        if (size > 0) {
            // True when the first and last sorted tiles differ in zoom; the flag is passed to
            // every tile's draw.
            distribute = this.sortedTiles.get(0).getZoom() != this.sortedTiles.get(this.sortedTiles.size() - 1).getZoom();
        }
        for (int i = 0; i < size; i++) {
            Tile tile = this.sortedTiles.get(i);
            // Every tile is positioned and sized before its visibility is checked.
            this.projection.layoutTile(tile);
            if (tile.isVisible()) {
                // A pending state other than -1 marks the frame partial, which requests another
                // frame at the end.
                if (!partial && tile.getPendingState() != -1) {
                    partial = true;
                }
                // A false return from draw marks the frame blank, which also requests another
                // frame.
                if (!tile.draw(this, this.mvpMatrix, this.viewHeight, distribute) && !blank) {
                    blank = true;
                }
            }
        }
        // Kept in step each frame for the Projection methods that center on the view, such as
        // toScreenF and toGeo.
        this.projection.setViewHeight(this.viewHeight);
        this.projection.setViewWidth(this.viewWidth);
        // mapObjects must be set through setMapObjects before any frame with a camera, because
        // this block locks on it.
        synchronized (this.mapObjects) {
            this.mapObjects.setRouteZIndex(this.projection.getZoomLevel());
            List<MapObject> overlays = this.mapObjects.getObjects();
            for (int i2 = 0; i2 < overlays.size(); i2++) {
                MapObjectGroup group = MapObjectGroup.of(overlays.get(i2));
                // A group is drawn only if it is visible and either the map is attached or the
                // group is flagged always visible.
                if ((this.mapVisible || group.isAlwaysVisible()) && group.isVisible()) {
                    if (group.getBoundingBox() != null) {
                        // Groups with a bounding box get its center converted to screen pixels
                        // before layout.
                        group.setScreenPosition(this.projection.toScreenAt(group.getBoundingBox().getCenter(), this.viewWidth, this.viewHeight));
                    }
                    group.setContext(this.context);
                    group.layout(this.viewWidth, this.viewHeight, this.projection);
                    group.draw(this, this.mvpMatrix, this.viewWidth, this.viewHeight);
                    group.onDrawn(this.viewWidth, this.viewHeight);
                }
            }
        }
        // partial or blank asks the callback for another frame; both paths return 0.
        if (partial || blank) {
            this.callback.requestRender();
            return 0;
        }
        return 0;
    }

    public int getTileProgram() {
        // Double-checked: the outer check skips the lock once the program exists, and the inner
        // check stops two callers from building it twice.
        if (this.tileProgram == 0) {
            synchronized (this.shaderLock) {
                if (this.tileProgram == 0) {
                    int vertexShader = compileShader(35633, "uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec2 a_texCoord;varying vec2 v_texCoord;void main() {  gl_Position = uMVPMatrix * vPosition;  v_texCoord = a_texCoord;}");
                    int fragmentShader = compileShader(35632, "precision mediump float;varying vec2 v_texCoord;uniform sampler2D s_texture;uniform float alpha;void main() {  gl_FragColor = texture2D( s_texture, v_texCoord );  gl_FragColor.a *= alpha;  gl_FragColor.rgb *= gl_FragColor.a;}");
                    this.tileProgram = GLES20.glCreateProgram();
                    GLES20.glAttachShader(this.tileProgram, vertexShader);
                    GLES20.glAttachShader(this.tileProgram, fragmentShader);
                    GLES20.glLinkProgram(this.tileProgram);
                    // Compile and link errors are only logged; the program id is kept either way.
                    int err = GLES20.glGetError();
                    while (err != 0) {
                        Log.wtf("GL ERROR", "Encountered: " + err);
                        err = GLES20.glGetError();
                    }
                    // Caches the attribute and uniform locations that drawQuad uses.
                    initTileAttribLocations();
                }
            }
        }
        return this.tileProgram;
    }

    /**
     * Same lazy, locked build as getTileProgram, for a flat-color program with no texture.
     */
    public int getMarkerProgram() {
        if (this.markerProgram == 0) {
            synchronized (this.shaderLock) {
                if (this.markerProgram == 0) {
                    int vertexShader = compileShader(35633, "uniform mat4 uMVPMatrix;attribute vec4 vPosition;void main() {  gl_Position = uMVPMatrix * vPosition;}");
                    int fragmentShader = compileShader(35632, "precision mediump float;uniform vec4 vColor;void main() {  gl_FragColor = vColor;  gl_FragColor.rgb *= gl_FragColor.a;}");
                    this.markerProgram = GLES20.glCreateProgram();
                    GLES20.glAttachShader(this.markerProgram, vertexShader);
                    GLES20.glAttachShader(this.markerProgram, fragmentShader);
                    GLES20.glLinkProgram(this.markerProgram);
                    int err = GLES20.glGetError();
                    while (err != 0) {
                        Log.wtf("GL ERROR", "Encountered: " + err);
                        err = GLES20.glGetError();
                    }
                    initMarkerAttribLocations();
                }
            }
        }
        return this.markerProgram;
    }

    public void requestRender() {
        this.callback.requestRender();
    }

    /**
     * True only if at least one sorted tile has the current integer zoom and every such tile is
     * loaded; false when no tile has that zoom.
     */
    boolean isZoomLoaded() {
        int zoom = this.projection.getZoomLevel();
        boolean result = false;
        for (int i = 0; i < this.sortedTiles.size(); i++) {
            Tile tile = this.sortedTiles.get(i);
            if (tile.getZoom() == zoom) {
                result = true;
                if (!tile.isLoaded()) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Polls until empty under the queue's lock, deleting each resource one at a time by its type;
     * other types are skipped.
     */
    void drainDeleteQueue() {
        synchronized (this.glDeleteQueue) {
            while (true) {
                GlResource glv = this.glDeleteQueue.poll();
                if (glv == null) {
                    return;
                }
                int[] handle = {glv.getHandle()};
                switch (glv.getType()) {
                    case VBO:
                        GLES20.glDeleteBuffers(1, handle, 0);
                        break;
                    case TEXTURE:
                        GLES20.glDeleteTextures(1, handle, 0);
                        break;
                }
            }
        }
    }

    boolean isZoomChanged() {
        return this.zoomChanged;
    }

    /**
     * Orders tiles by how far their zoom is from targetZoom, farthest first, so nearer levels are
     * drawn later and end up on top. Example: target 10, tiles at 8 and 11 give distances 2 and 1,
     * so the zoom 8 tile sorts first. Equal zooms or equal distances compare as 0.
     */
    private static class TileDepthComparator implements Comparator<Tile>, Serializable {
        int targetZoom;

        public TileDepthComparator(int targetZoom) {
            this.targetZoom = targetZoom;
        }

        @Override // java.util.Comparator
        public int compare(Tile object1, Tile object2) {
            if (object1 == null || object2 == null) {
                Log.e("GLBitMapTileRenderer", "o1|o2=" + object1 + '|' + object2);
                // A null sorts before a non-null tile; two nulls compare equal.
                return object1 == null ? (object2 != null ? -1 : 0) : 1;
            }
            int l1 = object1.getZoom();
            int l2 = object2.getZoom();
            if (l1 == l2) {
                return 0;
            }
            int dz1 = Math.abs(l1 - this.targetZoom);
            int dz2 = Math.abs(l2 - this.targetZoom);
            if (dz1 == dz2) {
                return 0;
            }
            return dz1 >= dz2 ? -1 : 1;
        }
    }

    /**
     * Deletes all tracked textures in one call, then both programs; zeroing the program ids makes
     * the getters rebuild them on next use.
     */
    public void deleteGlObjects() {
        if (this.textureIds != null && !this.textureIds.isEmpty()) {
            int count = this.textureIds.size();
            int[] textures = new int[count];
            for (int i = 0; i < count; i++) {
                textures[i] = this.textureIds.get(i).intValue();
            }
            this.textureIds.clear();
            GLES20.glDeleteTextures(count, textures, 0);
        }
        synchronized (this.shaderLock) {
            if (this.tileProgram != 0) {
                GLES20.glDeleteProgram(this.tileProgram);
                this.tileProgram = 0;
            }
            if (this.markerProgram != 0) {
                GLES20.glDeleteProgram(this.markerProgram);
                this.markerProgram = 0;
            }
        }
    }

    /**
     * Fills the surface with mid grey and turns off two GL capabilities before notifying the
     * callback.
     */
    public void clearScreen() {
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        GLES20.glDisable(2929);
        GLES20.glDisable(3024);
        GLES20.glClear(16640);
        this.callback.onClear();
    }

    /**
     * Needs tileProgram linked; glUseProgram leaves it current.
     */
    void initTileAttribLocations() {
        GLES20.glUseProgram(this.tileProgram);
        this.tileAttrPosition = GLES20.glGetAttribLocation(this.tileProgram, "vPosition");
        this.tileAttrTexCoord = GLES20.glGetAttribLocation(this.tileProgram, "a_texCoord");
        this.tileUniformAlpha = GLES20.glGetUniformLocation(this.tileProgram, "alpha");
        this.tileUniformMvp = GLES20.glGetUniformLocation(this.tileProgram, "uMVPMatrix");
        this.tileUniformTexture = GLES20.glGetUniformLocation(this.tileProgram, "s_texture");
    }

    @Override // android.opengl.GLSurfaceView.Renderer
    public void onDrawFrame(GL10 gl) {
        this.callback.onFrameStart();
        // Wall-clock duration of drawTiles in milliseconds, passed to onFrameEnd.
        long t = System.currentTimeMillis();
        drawTiles();
        this.callback.onFrameEnd(false, System.currentTimeMillis() - t);
    }

    @Override // android.opengl.GLSurfaceView.Renderer
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        setViewportSize(width, height);
        this.callback.onSizeChanged(width, height);
    }

    @Override // android.opengl.GLSurfaceView.Renderer
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    void initMarkerAttribLocations() {
        GLES20.glUseProgram(this.markerProgram);
        this.markerAttrPosition = GLES20.glGetAttribLocation(this.markerProgram, "vPosition");
        this.markerUniformColor = GLES20.glGetUniformLocation(this.markerProgram, "vColor");
        this.markerUniformMvp = GLES20.glGetUniformLocation(this.markerProgram, "uMVPMatrix");
    }

    /**
     * Returns the shader handle without checking compile status.
     */
    public static int compileShader(int iType, String source) {
        int shader = GLES20.glCreateShader(iType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Draws indexed geometry with the tile program's cached locations whatever program is passed,
     * so getTileProgram must have run first. Positions come from vbo, two floats per vertex,
     * texture coordinates from tbo, and ibo supplies ibuffer.capacity() indices. scale goes into
     * the shader's alpha uniform, which multiplies the texel alpha and premultiplies color.
     * BitmapMarker passes its own quad buffer plus shared texture coordinate and index buffers.
     */
    public void drawQuad(int program, int texture, float[] mvpMatrix, FloatBuffer vbuffer, FloatBuffer tbuffer, CharBuffer ibuffer, int vbo, int tbo, int ibo, float scale) {
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, texture);
        GLES20.glUseProgram(program);
        GLES20.glBindBuffer(34962, vbo);
        GLES20.glVertexAttribPointer(this.tileAttrPosition, 2, 5126, false, vbuffer.capacity(), 0);
        GLES20.glEnableVertexAttribArray(this.tileAttrPosition);
        // The attribute pointer keeps the buffer that was bound when it was set, so unbinding here
        // does not detach it.
        GLES20.glBindBuffer(34962, 0);
        GLES20.glBindBuffer(34962, tbo);
        GLES20.glVertexAttribPointer(this.tileAttrTexCoord, 2, 5126, false, 0, 0);
        GLES20.glEnableVertexAttribArray(this.tileAttrTexCoord);
        GLES20.glBindBuffer(34962, 0);
        GLES20.glUniform1i(this.tileUniformTexture, 0);
        GLES20.glUniformMatrix4fv(this.tileUniformMvp, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(this.tileUniformAlpha, scale);
        GLES20.glBindBuffer(34963, ibo);
        GLES20.glDrawElements(4, ibuffer.capacity(), 5123, 0);
        // Both attribute arrays are disabled again so later draws with other programs do not read
        // them.
        GLES20.glBindBuffer(34963, 0);
        GLES20.glDisableVertexAttribArray(this.tileAttrTexCoord);
        GLES20.glDisableVertexAttribArray(this.tileAttrPosition);
    }

    /**
     * Stores the list by reference; drawTiles copies and sorts it on the next frame.
     */
    public void setTiles(ArrayList<Tile> tiles) {
        this.pendingTiles = tiles;
        this.tilesDirty = true;
    }

    public void updateCamera(MapDisplay.MapState2 state, int scale, GeoCoordinate topLeft, GeoCoordinate bottomRight, GeoBoundingBox viewBounds) {
        this.projection.updateCamera(state, scale, topLeft, bottomRight, viewBounds);
    }

    /**
     * Converts between geographic coordinates and screen pixels: a point's GeoMath tile coordinate
     * minus the camera center's, times scale, plus half the view size.
     */
    public static class Projection {
        private MapDisplay.MapState2 camera;
        private int viewWidth;
        private int viewHeight;
        private GeoBoundingBox viewBox;
        private double centerX;
        private double centerY;
        private GeoBoundingBox visibleBox;
        /**
         * Powers of two from 2^0 to 2^30; layoutTile divides tile indices by the entry for the
         * tile's zoom.
         */
        private final int[] zoomScales = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824};
        /**
         * Starts at 2^17 and is replaced by the value passed to updateCamera.
         */
        private int scale = 131072;
        private int updateCount = 0;

        public Projection() {
            new Point(0, 0);
        }

        public void setViewHeight(int h) {
            this.viewHeight = h;
        }

        public void setViewWidth(int w) {
            this.viewWidth = w;
        }

        public MapDisplay.MapState2 getCamera() {
            return this.camera;
        }

        public int getViewHeight() {
            return this.viewHeight;
        }

        public GeoBoundingBox getViewBounds() {
            return this.viewBox;
        }

        public final GeoBoundingBox getVisibleBounds() {
            return this.visibleBox;
        }

        public PointF toScreenF(GeoCoordinate geo) {
            // Example: scale 256, a point whose tile x is 1/256 right of the center's, and view
            // width 1080 give x = 1 + 540 = 541.
            float x = (float) (this.scale * (GeoMath.toTileX(geo) - GeoMath.toTileX(this.camera.getCenter3())) + (this.viewWidth / 2.0d));
            float y = (float) (this.scale * (GeoMath.toTileY(geo) - GeoMath.toTileY(this.camera.getCenter3())) + (this.viewHeight / 2.0d));
            return new PointF(x, y);
        }

        public PointF toScreenAt(GeoCoordinate geo, int width, int height) {
            float x = (float) (this.scale * (GeoMath.toTileX(geo) - GeoMath.toTileX(this.camera.getCenter3())) + (width / 2.0d));
            float y = (float) (this.scale * (GeoMath.toTileY(geo) - GeoMath.toTileY(this.camera.getCenter3())) + (height / 2.0d));
            return new PointF(x, y);
        }

        public int getZoomLevel() {
            // Truncates, e.g. zoom 12.7 gives 12; needs a camera.
            return (int) this.camera.getZoom();
        }

        public Point toScreen(GeoCoordinate geo) {
            // Only this converter accepts null, returning null for it.
            if (geo != null) {
                int x = (int) (this.scale * (GeoMath.toTileX(geo) - GeoMath.toTileX(this.camera.getCenter3())) + (this.viewWidth / 2.0d));
                int y = (int) (this.scale * (GeoMath.toTileY(geo) - GeoMath.toTileY(this.camera.getCenter3())) + (this.viewHeight / 2.0d));
                return new Point(x, y);
            }
            return null;
        }

        /**
         * Inverse of toScreenF: the pixel offset from the view center divided by scale, added to
         * the center's tile coordinates.
         */
        public GeoCoordinate toGeo(PointF point) {
            double x = GeoMath.toTileX(this.camera.getCenter3()) + ((point.x - (this.viewWidth / 2.0d)) / this.scale);
            double y = GeoMath.toTileY(this.camera.getCenter3()) + ((point.y - (this.viewHeight / 2.0d)) / this.scale);
            return new GeoCoordinate(GeoMath.tileYToLat(y), GeoMath.tileXToLon(x));
        }

        /**
         * Left and top are the tile index over 2^zoom, minus the top-left origin, times scale,
         * rounded; size is scale over 2^zoom rounded up. Example: scale 1000 at zoom 4 gives d =
         * 16, and 1000/16 = 62 remainder 8, so size 63. A zoom outside 0..30 uses divisor 1.
         */
        public void layoutTile(Tile tile) {
            int d;
            int l = tile.getX();
            int t = tile.getY();
            int z = tile.getZoom();
            if (z < 0 || z >= this.zoomScales.length) {
                d = 1;
            } else {
                d = this.zoomScales[z];
            }
            float divisor = d;
            int left = (int) Math.round((l / divisor - this.centerX) * this.scale);
            int top = (int) Math.round((t / divisor - this.centerY) * this.scale);
            int size = this.scale / d;
            if (this.scale % d != 0) {
                size++;
            }
            tile.setPosition(left, top);
            tile.setSize(size, size);
        }

        public void updateCamera(MapDisplay.MapState2 state, int zoomTarget, GeoCoordinate topLeft, GeoCoordinate botRight, GeoBoundingBox viewBounds) {
            this.updateCount++;
            this.camera = state;
            // Tiles are laid out relative to this top-left corner, while the screen converters use
            // the camera center.
            this.centerY = GeoMath.toTileY(topLeft);
            this.centerX = GeoMath.toTileX(topLeft);
            this.scale = zoomTarget;
            Math.pow(2.0d, state.getZoom());
            this.visibleBox = new GeoBoundingBox(topLeft, botRight);
            this.viewBox = viewBounds;
        }
    }

    /**
     * Orthographic projection over 0..width by 0..height pixels with the origin at the lower left
     * and depth 0..1; tiles and groups start from this matrix.
     */
    public void setViewportSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.viewHeight = height;
        this.viewWidth = width;
        Matrix.orthoM(this.mvpMatrix, 0, 0.0f, width, 0.0f, height, 0.0f, 1.0f);
    }

    /**
     * Requests a frame so the new objects appear without waiting for another change.
     */
    public void setMapObjects(MapObjectSource mapObjects) {
        this.mapObjects = mapObjects;
        this.callback.requestRender();
    }

    /**
     * Accepts GL resources such as those BitmapMarker.getItems returns; null or empty lists are
     * ignored, and deletion waits for the next drawTiles.
     */
    public void queueGlDeletes(List<GlResource> glResources) {
        if (glResources != null && !glResources.isEmpty()) {
            synchronized (this.glDeleteQueue) {
                this.glDeleteQueue.addAll(glResources);
            }
        }
    }
}
