/*
 * Count and average of a place's ratings, turned into the public Ratings object; a null input
 * gives null.
 */
package app.geo.core;

import com.here.android.mpa.search.Ratings;

class RatingsData {
    private final int count;
    private final double average;

    RatingsData(int count, double average) {
        this.count = count;
        this.average = average;
    }

    static Ratings toRatings(RatingsData data) {
        return data == null ? null : new Ratings(data.average, data.count);
    }
}
