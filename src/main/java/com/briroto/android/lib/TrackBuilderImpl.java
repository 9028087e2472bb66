package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTrackBuilder;
import com.briroto.android.core.GLocation;

/**
 * Builds a track point by point, in the order given.
 */
class TrackBuilderImpl implements GTrackBuilder
{
    public TrackBuilderImpl()
    {
        _track = new TrackImpl();
    }

    @Override
    public void addLocation(GLocation location)
    {
        // Null locations are skipped, not stored.
        if (null != location)
        {
            _track.addCore(location);
        }
    }

    /**
     * The track with its distance worked out.
     */
    @Override
    public GTrack getTrack()
    {
        // Worked out on every call, since points may have been added after an earlier call. The
        // same track object is returned each time.
        _track.calculateDistance();
        return _track;
    }

    private TrackImpl _track;
}
