// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ImageMedia.
package com.here.android.mpa.search;

public class ImageMedia extends Media {
    private final String id;
    private final String url;

    public ImageMedia(SupplierLink supplier, Link via, String attribution, String id, String url) {
        super(Type.IMAGE, supplier, via, attribution);
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
