/*
 * Builds an ImageView holding a bitmap picked by screen density from bundled PNG resources.
 * imageView is assigned in this class only by setupImage, so that call must come before anything
 * reads the field.
 */
package app.geo.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;

public class CopyrightView extends BaseView {

	protected ImageView imageView;

	private Point size = new Point(0, 0);

	public CopyrightView(final Context context) {
		super(context);
	}

	public Point getSize() {
		return size;
	}

	/**
	 * The override does no layout work, so any children are never positioned here.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
	}

	@SuppressLint("NewApi")
	public void setupImage(final MapView2 mapView) {
		imageView = new ImageView(context);
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Density buckets are upper-bounded: up to DENSITY_LOW picks ldpi, up to DENSITY_MEDIUM
		// picks mdpi, anything higher picks hdpi. For example, 240 is above medium (160) and
		// selects hdpi. A zero or negative density matches no branch, so stream stays null.
		final int densityDpi = metrics.densityDpi;

		InputStream stream = null;
		if (densityDpi > 0 && densityDpi <= DisplayMetrics.DENSITY_LOW) {
			stream = CopyrightView.class.getResourceAsStream("/com/lbsp/android/resources/drawable-ldpi/copyright_navteq.png");
		} else if (densityDpi > DisplayMetrics.DENSITY_LOW && densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			stream = CopyrightView.class.getResourceAsStream("/com/lbsp/android/resources/drawable-mdpi/copyright_navteq.png");
		} else if (densityDpi > DisplayMetrics.DENSITY_MEDIUM) {
			stream = CopyrightView.class.getResourceAsStream("/com/lbsp/android/resources/drawable-hdpi/copyright_navteq.png");
		}

		Bitmap bitmap = BitmapFactory.decodeStream(stream);

		imageView.setImageBitmap(bitmap);
	}

}
