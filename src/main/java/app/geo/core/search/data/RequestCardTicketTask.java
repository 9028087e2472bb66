/*
 * An immutable value object whose five strings are never null and are compared field by field.
 */
package app.geo.core.search.data;

/**
 * The data behind a search link: id, title, target URL, type and icon.
 */
public class RequestCardTicketTask {
    private final String id;
    private final String title;
    private final String url;
    private final String type;
    private final String iconUrl;

    /**
     * Each null becomes "", so equals and hashCode can call methods on every field without null
     * checks.
     */
    public RequestCardTicketTask(String id, String title, String url, String type, String iconUrl) {
        this.id = id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.url = url == null ? "" : url;
        this.type = type == null ? "" : type;
        this.iconUrl = iconUrl == null ? "" : iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a base instance.
        if (o == null || o.getClass() != getClass()) return false;
        RequestCardTicketTask t = (RequestCardTicketTask) o;
        return id.equals(t.id) && title.equals(t.title) && url.equals(t.url) && type.equals(t.type) && iconUrl.equals(t.iconUrl);
    }

    @Override
    public int hashCode() {
        // Folds four fields with the multiplier 31 and leaves out iconUrl; equal objects still get
        // equal hashes, but tasks differing only by icon share a hash.
        return ((id.hashCode() * 31 + title.hashCode()) * 31 + url.hashCode()) * 31 + type.hashCode();
    }
}
