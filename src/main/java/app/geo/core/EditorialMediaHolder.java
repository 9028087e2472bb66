/*
 * Media holder fixed to the EDITORIAL media type for EditorialMedia entries.
 */
package app.geo.core;

import com.here.android.mpa.search.EditorialMedia;
import com.here.android.mpa.search.Media;

public class EditorialMediaHolder extends MediaHolder<EditorialMedia> {

	public EditorialMediaHolder() {
		super(Media.Type.EDITORIAL);
	}

}
