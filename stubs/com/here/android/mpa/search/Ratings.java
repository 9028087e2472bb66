// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Ratings.
package com.here.android.mpa.search;

public class Ratings {
    private final double average;
    private final int count;

    public Ratings(double average, int count) {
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
