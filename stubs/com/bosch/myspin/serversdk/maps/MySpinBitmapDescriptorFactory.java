// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

import android.graphics.Bitmap;

public final class MySpinBitmapDescriptorFactory {
    private MySpinBitmapDescriptorFactory() {
    }

    public static MySpinBitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new MySpinBitmapDescriptor(bitmap);
    }
}
