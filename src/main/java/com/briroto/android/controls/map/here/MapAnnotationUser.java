/*
 * Shows a user on a HERE map with two markers: an icon marker held in the superclass field reached
 * as super.marker, and a bubble marker held in this class's own marker field. The icon is the
 * user's bitmap turned by the bearing minus the map rotation. The bubble is the title and subtitle
 * rendered into a bitmap. The typed setProperty overloads store values in shared fields by numeric
 * id, then call refreshIcon or updateBubble to redraw. addToMap and removeFromMap add the
 * superclass's map work to the bubble marker's own handling.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.ui.GDrawableExt;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

public class MapAnnotationUser extends MapAnnotation {
	/**
	 * Hides the superclass field of the same name, so unqualified marker always means the bubble
	 * and super.marker means the icon.
	 */
	protected MapMarker marker;

	private Bitmap		iconBitmap;
	private float		bearing;
	private int			iconHeight;
	private String		title				= "";
	private String		subtitle			= "";
	/**
	 * -1 means unset; updateBubble applies it only when positive, and in pixels.
	 */
	private long		textSize			= -1;
	private Bitmap		bubbleBitmap;
	private int			textColor			= Color.WHITE;
	private float		mapRotation			= 0;
	/**
	 * Stays null until a bubble is first built; setPosition reapplies it after each move.
	 */
	private PointF		anchorPoint;

	/**
	 * Returns null for a null or zero-sized source, and applyIcon then keeps the current icon. The
	 * turn is about the bitmap centre, with filtering on.
	 */
	private Bitmap rotateBitmap(Bitmap src, float angle) {
		Bitmap rotated = null;
		if (src != null && src.getWidth() > 0 && src.getHeight() > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle, src.getWidth() / 2, src.getHeight() / 2);
			rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		}
		return rotated;
	}

	private void updateBearing(float bearing) {
		this.bearing = bearing;
		refreshIcon();
	}

	private void applyIcon(Bitmap bitmap) {
		if (bitmap != null) {
			com.here.android.mpa.common.Image marker_image = new com.here.android.mpa.common.Image();
			marker_image.setBitmap(bitmap);
			super.marker.setIcon(marker_image);
		}
	}

	private void updateBubble() {
		// The bubble marker is shown only if it is switched on and at least one of title and
		// subtitle is non-empty; otherwise it is hidden.
		boolean isBlank = (title == null || title.equals("")) && (subtitle == null || subtitle.equals(""));
		if (infoBubbleVisible && !isBlank) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popup = inflater.inflate(R.layout.here_bubble_user, null);

			TextView textView = (TextView) popup.findViewById(R.id.textViewHereUserTitle);
			if (title.equals("")) { textView.setVisibility(View.GONE); } else { textView.setVisibility(View.VISIBLE); }
			if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setText(title);
			textView.setTextColor(textColor);

			textView = (TextView) popup.findViewById(R.id.textViewHereUserSubtitle);
			if (subtitle.equals("")) { textView.setVisibility(View.GONE); } else { textView.setVisibility(View.VISIBLE); }
			if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setText(subtitle);
			textView.setTextColor(textColor);

			popup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// In UNSPECIFIED mode the size 1 is ignored, so the popup measures to its natural
			// wrap-content size.
			popup.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

			// This local shadows the field: this.bubbleBitmap is the background image, while the
			// local is the render target sized to the popup.
			Bitmap bubbleBitmap = Bitmap.createBitmap(popup.getMeasuredWidth(), popup.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bubbleBitmap);
			if (this.bubbleBitmap != null) {
				int w = this.bubbleBitmap.getWidth();
				int h = this.bubbleBitmap.getHeight();
				// For a 41x31 background, leftRight = ceil(20.5)-1 = 20 and topBottom =
				// ceil(15.5)-1 = 15, so the call receives 15, 20, 16, 21.
				int leftRight = (int) Math.ceil(w / 2.0) - 1;
				int topBottom = (int) Math.ceil(h / 2.0) - 1;
				NinePatchDrawable np = BrirotoMapCommon.createNinePathWithCapInsets(context.getResources(), this.bubbleBitmap, topBottom, leftRight, h - topBottom, w - leftRight, null);
				np.setBounds(new android.graphics.Rect(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight()));
				np.draw(canvas);
			}
			// The background is drawn first so the text lands on top, and layout must precede draw
			// so the child views have positions.
			popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
			popup.draw(canvas);

			com.here.android.mpa.common.Image marker_image = new com.here.android.mpa.common.Image();
			marker_image.setBitmap(bubbleBitmap);
			marker.setIcon(marker_image);

			// The anchor y is half the icon height (integer division) plus the bubble height plus
			// 7dp. For a 40px icon, a 60px bubble and density 2, that is 20 + 60 + 14 = 94. The
			// bubble's bottom edge therefore sits 34px above the coordinate.
			final int pinTopY = iconHeight;
			final float bubbleTopY = popup.getMeasuredHeight();
			final float gapY = 7f * context.getResources().getDisplayMetrics().density;
			// Anchor the bubble horizontally centered, above the user icon
			anchorPoint = new PointF(marker_image.getWidth() / 2, pinTopY / 2 + bubbleTopY + gapY);

			marker.setAnchorPoint(anchorPoint);
			marker.setVisible(true);
		} else {
			marker.setVisible(false);
		}
	}

	private void refreshIcon() {
		// An unknown bearing (NaN) is drawn as 0.
		float trueBearing = Float.isNaN(bearing) ? 0 : bearing;
		// Java % keeps the sign: bearing 10 with map rotation 30 gives -20, and 370 with 0 gives
		// 10. The matrix accepts either.
		float visibleBearing = (trueBearing - mapRotation) % 360;
		Bitmap rotatedBitmap = rotateBitmap(iconBitmap, visibleBearing);
		applyIcon(rotatedBitmap);
	}

	public MapAnnotationUser() {
		super(2);
		marker = new MapMarker();
		// Z index 3 places the bubble above the path polylines in MapPath, which use 1.
		marker.setZIndex(3);
	}

	@Override
	public void addToMap(Map map) {
		super.addToMap(map);
		map.addMapObject(marker);
	}

	@Override
	public void removeFromMap(Map map) {
		super.removeFromMap(map);
		map.removeMapObject(marker);
	}

	public void setMapRotation(float rotation) {
		this.mapRotation = rotation;
		refreshIcon();
	}

	@Override
	public void setPosition(GLatLng position) {
		super.setPosition(position);
		if (marker != null) {
			marker.setCoordinate(new com.here.android.mpa.common.GeoCoordinate(position.getLatitude(), position.getLongitude()));
			// Reapplying the stored anchor keeps the bubble offset after the coordinate changes.
			if (anchorPoint != null) {
				marker.setAnchorPoint(anchorPoint);
			}
		}
	}

	/**
	 * Primitive properties
	 */
	@Override
	public void setProperty(int id, long value) {
		// Only id 12 is handled. The bubble is not redrawn here, so the new size shows on the next
		// updateBubble. Unlike the other overloads, this one does not forward to the superclass.
		switch (id) {
			case 12 : // text size
				textSize = value;
				break;
		}
	}

	/**
	 * Common entity properties
	 */
	@Override
	public void setValid(boolean valid) {
		// Acts only on a change, and shows or hides the icon and bubble markers together.
		if (valid != this.valid) {
			this.valid = valid;
			super.marker.setVisible(valid);
			marker.setVisible(valid);
		}
	}

	@Override
	public void setProperty(int id, float value) {
		switch (id) {
			case 1 : // bearing
				updateBearing(value);
				break;
		}

		// Each overload handles its own ids and then forwards, so the superclass sees every id as
		// well.
		super.setProperty(id, value);
	}

	@Override
	public void setProperty(int id, boolean value) {
		switch (id) {
			case 11 : // callout visibility
				infoBubbleVisible = value;
				updateBubble();
				break;
		}

		super.setProperty(id, value);
	}

	@Override
	public void setProperty(int id, String value) {
		switch (id) {
			case 2 : // title
				if (value == null) value = "";
				// Null is normalised to "", and unchanged text skips the costly re-render.
				if (!value.equals(title)) {
					title = value;
					updateBubble();
				}
				break;
			case 10 : // subtitle
				if (value == null) value = "";
				if (!value.equals(subtitle)) {
					subtitle = value;
					updateBubble();
				}
				break;
			case 13 : // text color
				if (value != null) {
					// Color.parseColor throws IllegalArgumentException for strings it does not
					// recognise.
					textColor = Color.parseColor(value);
					updateBubble();
				}
				break;
		}

		super.setProperty(id, value);
	}

	@Override
	public void setProperty(int id, GCommon value) {
		switch (id) {
			case 7 : // icon image
				if (value != null) {
					// The cast requires a GDrawableExt. The bubble is rebuilt as well because its
					// anchor depends on the icon height stored here.
					Bitmap bitmap = ((GDrawableExt) value).getImage().getBitmap();
					this.iconHeight = bitmap.getHeight();
					this.iconBitmap = bitmap;
					refreshIcon();
					updateBubble();
				}
				break;
			case 14 : // bubble background image
				if (value != null) {
					bubbleBitmap = ((GDrawableExt) value).getImage().getBitmap();
					updateBubble();
				}
				break;
		}

		super.setProperty(id, value);
	}
}
