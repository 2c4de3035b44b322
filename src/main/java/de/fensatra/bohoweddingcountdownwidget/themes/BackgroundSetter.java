package de.fensatra.bohoweddingcountdownwidget.themes;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows the custom background, the photo that ChangeBackgroundActivity saved as a file.
 */
public class BackgroundSetter {

	/**
	 * Decodes the file itself: Picasso's file loading needs a support-library class that the app
	 * does not have.
	 */
	public static void setBackgroundImage(ImageView imageView, String path) {
		// decodeFile returns null for an absent or undecodable file, and the view is then left
		// with no image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
