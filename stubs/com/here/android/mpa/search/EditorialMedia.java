// Stand-in for HERE's Android SDK type com.here.android.mpa.search.EditorialMedia.
package com.here.android.mpa.search;

public class EditorialMedia extends Media {
    private final String description;
    private final String language;

    public EditorialMedia(SupplierLink supplier, Link via, String attribution, String description, String language) {
        super(Type.EDITORIAL, supplier, via, attribution);
        this.description = description;
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }
}
