package app.geo.core;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class BitmapMarker implements MapOverlay {
    private static FloatBuffer sharedVertices;
    private FloatBuffer vertexBuffer;
    private static CharBuffer sharedTexCoords;
    private static int sharedVbo;
    private static int sharedIbo;
    private static boolean sharedBuffersReady;
    private float scale = 1.0F;
    private int vertexVbo = 0;
    private boolean vboReady = false;
    private Bitmap bitmap = null;
    protected int textureId = -1;
    private float[] mvpMatrix = new float[16];
    private PointF anchor;

    public BitmapMarker(Bitmap source) {
        bitmap = source;
        anchor = new PointF(bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
    }

    private static void uploadSharedBuffers() {
        if (!sharedBuffersReady) {
            int[] buffers = new int[1];
            GLES20.glGenBuffers(1, buffers, 0);
            sharedIbo = buffers[0];
            GLES20.glBindBuffer(34963, sharedIbo);
            GLES20.glBufferData(34963, sharedTexCoords.capacity() * 2, sharedTexCoords, 35044);
            GLES20.glBindBuffer(34963, 0);
            GLES20.glGenBuffers(1, buffers, 0);
            sharedVbo = buffers[0];
            GLES20.glBindBuffer(34962, sharedVbo);
            GLES20.glBufferData(34962, sharedVertices.capacity() * 4, sharedVertices, 35044);
            GLES20.glBindBuffer(34962, 0);
            sharedBuffersReady = true;
        }
    }

    public static void releaseSharedBuffers() {
        if (sharedBuffersReady) {
            int[] buffers = new int[1];
            buffers[0] = sharedIbo;
            GLES20.glDeleteBuffers(1, buffers, 0);
            sharedIbo = 0;
            buffers[0] = sharedVbo;
            GLES20.glDeleteBuffers(1, buffers, 0);
            sharedVbo = 0;
            sharedBuffersReady = false;
        }
    }

    public void setTextureId(int textureId) {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        this.textureId = textureId;
        ByteBuffer buffer = ByteBuffer.allocateDirect(48);
        buffer.order(ByteOrder.nativeOrder());
        vertexBuffer = buffer.asFloatBuffer();
        if (sharedTexCoords == null) {
            ByteBuffer buffer2 = ByteBuffer.allocateDirect(12);
            buffer2.order(ByteOrder.nativeOrder());
            sharedTexCoords = buffer2.asCharBuffer();
            sharedTexCoords.put(0, '\u0000');
            sharedTexCoords.put(1, '\u0001');
            sharedTexCoords.put(2, '\u0002');
            sharedTexCoords.put(3, '\u0001');
            sharedTexCoords.put(4, '\u0002');
            sharedTexCoords.put(5, '\u0003');
        }
        if (sharedVertices == null) {
            ByteBuffer buffer3 = ByteBuffer.allocateDirect(32);
            buffer3.order(ByteOrder.nativeOrder());
            sharedVertices = buffer3.asFloatBuffer();
            sharedVertices.put(0, 0.0F);
            sharedVertices.put(1, 1.0F);
            sharedVertices.put(2, 0.0F);
            sharedVertices.put(3, 0.0F);
            sharedVertices.put(4, 1.0F);
            sharedVertices.put(5, 1.0F);
            sharedVertices.put(6, 1.0F);
            sharedVertices.put(7, 0.0F);
        }
        vertexBuffer.put(0, 0.0F);
        vertexBuffer.put(1, 0.0F);
        vertexBuffer.put(2, 0.0F);
        vertexBuffer.put(3, 0.0F);
        vertexBuffer.put(4, h);
        vertexBuffer.put(5, 0.0F);
        vertexBuffer.put(6, w);
        vertexBuffer.put(7, 0.0F);
        vertexBuffer.put(8, 0.0F);
        vertexBuffer.put(9, w);
        vertexBuffer.put(10, h);
        vertexBuffer.put(11, 0.0F);
    }

    @Override // app.geo.core.MapOverlay
    public void show() {
        if (-1 == textureId) {
            uploadTexture(bitmap);
        }
    }

    public void uploadVertexBuffer() {
        uploadSharedBuffers();
        if (!vboReady) {
            int[] buffers = new int[1];
            GLES20.glGenBuffers(1, buffers, 0);
            vertexVbo = buffers[0];
            GLES20.glBindBuffer(34962, vertexVbo);
            GLES20.glBufferData(34962, vertexBuffer.capacity() * 4, vertexBuffer, 35044);
            GLES20.glBindBuffer(34962, 0);
            vboReady = true;
        }
    }

    @Override // app.geo.core.MapOverlay
    public void hide() {
    }

    public PointF getAnchor() {
        return anchor;
    }

    private void uploadTexture(Bitmap bitmap) {
        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, t[0]);
        GLES20.glTexParameterf(3553, 10241, 9728.0F);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        setTextureId(t[0]);
    }

    @Override // app.geo.core.MapOverlay
    public void draw(RenderState renderState, float[] mvpMatrix, float originX, float originY) {
        float translateX = originX - anchor.x;
        originY -= (bitmap.getHeight() - anchor.y);
        Matrix.translateM(this.mvpMatrix, 0, mvpMatrix, 0, translateX, originY, 0.0F);
        uploadVertexBuffer();
        renderState.drawQuad(renderState.getTileProgram(), textureId, this.mvpMatrix, vertexBuffer, sharedVertices, sharedTexCoords, vertexVbo, sharedVbo, sharedIbo, scale);
    }

    public void setAnchor(PointF anchor) {
        Preconditions.checkNotNull(anchor, "Marker anchor point may not be null");
        this.anchor = anchor;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override // app.geo.core.MapOverlay
    public List<GlResource> getItems() {
        List<GlResource> glResources = new ArrayList<>();
        glResources.add(new GlResource(vertexVbo, GlResource.ResourceType.VBO));
        vboReady = false;
        vertexVbo = 0;
        glResources.add(new GlResource(textureId, GlResource.ResourceType.TEXTURE));
        textureId = -1;
        return glResources;
    }
}
