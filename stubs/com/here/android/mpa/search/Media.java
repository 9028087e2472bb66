// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Media.
package com.here.android.mpa.search;

/**
 * Base of place media: who supplied it and through which source.
 */
public abstract class Media {
    public enum Type {
        UNKNOWN, EDITORIAL, IMAGE, RATING, REVIEW
    }

    private final Type type;
    private final SupplierLink supplier;
    private final Link via;
    private final String attributionText;

    protected Media(Type type, SupplierLink supplier, Link via, String attributionText) {
        this.type = type;
        this.supplier = supplier;
        this.via = via;
        this.attributionText = attributionText == null ? "" : attributionText;
    }

    public Type getType() {
        return type;
    }

    public SupplierLink getSupplier() {
        return supplier;
    }

    public Link getVia() {
        return via;
    }

    public String getAttributionText() {
        return attributionText;
    }
}
