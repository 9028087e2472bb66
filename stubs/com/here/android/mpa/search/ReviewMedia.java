// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ReviewMedia.
package com.here.android.mpa.search;

public class ReviewMedia extends Media {
    private final String title;
    private final String description;
    private final double rating;

    public ReviewMedia(SupplierLink supplier, Link via, String attribution, String title, String description, double rating) {
        super(Type.REVIEW, supplier, via, attribution);
        this.title = title;
        this.description = description;
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getRating() {
        return rating;
    }
}
