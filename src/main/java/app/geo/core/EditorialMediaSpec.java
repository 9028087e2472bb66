/*
 * A MediaBase specialised for EditorialMedia, built with the Media.Type.EDITORIAL type tag.
 */
package app.geo.core;

import com.here.android.mpa.search.EditorialMedia;
import com.here.android.mpa.search.Media;

class EditorialMediaSpec extends MediaBase<EditorialMedia> {
    public EditorialMediaSpec() {
        super(Media.Type.EDITORIAL);
    }
}
