package com.evmetix.love.video.maker.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evmetix.love.video.maker.BitmapHandler;
import com.evmetix.love.video.maker.CropperView;
import com.evmetix.love.video.maker.R;

/**
 * Shows the picked photo, BitmapHandler.bitmapPhoto, in a CropperView. Done hands the photo, cropped
 * or not, back in BitmapHandler.bitmapgirl or bitmapboy and finishes with RESULT_OK.
 */
public class CropImage extends Activity {
	private CropperView cropperView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		cropperView = (CropperView) findViewById(R.id.cropperView);
		// init centres the photo from the view's size, so it waits for the first layout.
		cropperView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				cropperView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				cropperView.init(BitmapHandler.bitmapPhoto);
			}
		});
	}

	public void done_buttonclick(View v) {
		if (BitmapHandler.currentpicfemale)
			BitmapHandler.bitmapgirl = cropperView.getBitmap();
		else
			BitmapHandler.bitmapboy = cropperView.getBitmap();
		setResult(RESULT_OK);
		finish();
	}
}
