/*
 * Adds a GPoi setter to the private card object contract.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GPoi;

public interface GCardObjectPoiPrivate extends GCardObjectPoi, GCardObjectPrivate 
{
    public void setPoi(GPoi poi);
}
