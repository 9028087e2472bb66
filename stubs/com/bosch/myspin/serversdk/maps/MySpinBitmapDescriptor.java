// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

import android.graphics.Bitmap;

/**
 * The image a marker shows.
 */
public final class MySpinBitmapDescriptor {
    private final Bitmap _bitmap;

    MySpinBitmapDescriptor(Bitmap bitmap) {
        _bitmap = bitmap;
    }
}
