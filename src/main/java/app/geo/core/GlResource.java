package app.geo.core;

/**
 * A GL object name waiting to be deleted on the GL thread.
 */
public class GlResource {
    public enum ResourceType {
        VBO, TEXTURE
    }

    /**
     * The type tells which kind of GL object the handle names.
     */
    private final int handle;
    private final ResourceType type;

    public GlResource(int handle, ResourceType type) {
        this.handle = handle;
        this.type = type;
    }

    public int getHandle() {
        return handle;
    }

    public ResourceType getType() {
        return type;
    }
}
