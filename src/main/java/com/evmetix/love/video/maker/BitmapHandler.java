/*
 * Static slots that pass the picked photo, the cropped male and female pictures and the current
 * person between screens.
 */
package com.evmetix.love.video.maker;

import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapHandler {
	public static Bitmap bitmapPhoto = null;
	public static Bitmap bitmapboy = null;
	public static Bitmap bitmapgirl = null;

	public static Boolean currentpicfemale = null;

	public static Uri imageUri = null;
}
