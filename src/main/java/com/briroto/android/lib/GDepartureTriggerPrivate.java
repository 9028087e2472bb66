/*
 * Adds a setter for the departure trigger's GPlace location.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GPlace;

public interface GDepartureTriggerPrivate extends GDepartureTrigger 
{    
    public void setLocation(GPlace location);
}
