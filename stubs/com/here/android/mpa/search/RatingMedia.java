// Stand-in for HERE's Android SDK type com.here.android.mpa.search.RatingMedia.
package com.here.android.mpa.search;

public class RatingMedia extends Media {
    private final double average;
    private final int count;

    public RatingMedia(SupplierLink supplier, Link via, String attribution, double average, int count) {
        super(Type.RATING, supplier, via, attribution);
        this.average = average;
        this.count = count;
    }

    public double getAverage() {
        return average;
    }

    public int getCount() {
        return count;
    }
}
