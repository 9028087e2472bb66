/*
 * Adds setters to GLocationProfile so the library can fill in a profile; accuracy and distance
 * take doubles, the other numeric settings take ints.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocationProfile;

public interface GLocationProfilePrivate extends GLocationProfile
{
    void setAutoPauseEnabled( boolean autoPauseEnabled );
    void setProfile( int profile );
    void setMode( int mode );

    void setAccuracy( double accuracy );
    void setFrequency( int frequency );
    void setDistance( double distance );
    void setPriority( int priority );
    void setActivity( int activity );
    void setSource( int source );

    void setSignificantLocationChangeMonitoringEnabled( boolean slcm );
}
