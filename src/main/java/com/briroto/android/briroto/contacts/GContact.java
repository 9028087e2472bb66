/*
 * Contract for a contact entry: its reachable methods, display and normalized names, and checks
 * for or drawing of its avatar into a RoundedBrirotoImageView.
 */
package com.briroto.android.briroto.contacts;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;

public interface GContact extends GCommon {
    GArray<GMethod> getMethods();

    String getName();
    String getNormalizedName();

    boolean hasImage(GBriroto briroto);

    boolean setImageViewWithAvatar(RoundedBrirotoImageView imageView, GBriroto briroto);

}
