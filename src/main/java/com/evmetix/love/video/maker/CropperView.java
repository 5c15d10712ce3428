/*
 * A view that draws a bitmap centered and lets the user cut it out with a freehand outline. An
 * outline starts at a touch outside the image rectangle and follows moves that stay outside; the
 * first touch inside closes it and shows a Yes/No dialog. Yes clips a view-sized transparent
 * canvas to the outline, and that result becomes the bitmap that getBitmap returns. init must run
 * before the first draw or touch, since onDraw and the hit test read the bitmap and rectangles it
 * sets.
 */
package com.evmetix.love.video.maker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("NewApi")
public class CropperView extends View {
	private Paint paintCropper;
	private Bitmap bitmap;
	private Path pathCrop;
	private Rect rectBitmapDest;
	private Rect rectBitmapSource;
	private float x;
	private float y;

	public CropperView(Context context) {
		super(context);
	}

	public CropperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropperView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CropperView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Pixels outside the path stay transparent in the new bitmap. Because the new bitmap is
	 * exactly view size, centering gives a destination of (0, 0, width, height). For a 600 x 800
	 * view the offsets are (600 - 600) / 2 = 0 and (800 - 800) / 2 = 0, so touches within the view
	 * now count as inside the image.
	 */
	private void cropBitmap() {
		Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.clipPath(pathCrop);
		canvas.drawBitmap(bitmap, rectBitmapSource, rectBitmapDest, null);
		bitmap = newBitmap;
		rectBitmapSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		rectBitmapDest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		rectBitmapDest.set((getWidth() - rectBitmapDest.width()) / 2,
				(getHeight() - rectBitmapDest.height()) / 2,
				(getWidth() + rectBitmapDest.width()) / 2,
				(getHeight() + rectBitmapDest.height()) / 2);
		pathCrop = null;
	}

	/**
	 * True when the point is inside the bitmap's on-screen rectangle.
	 */
	private boolean isInsideBitmap(int pointX, int pointY) {
		return rectBitmapDest.contains(pointX, pointY);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Centers the image at its own pixel size, without scaling, using the view's current width and
	 * height.
	 */
	public void init(Bitmap bitmap) {
		paintCropper = new Paint();
		paintCropper.setColor(Color.RED);
		paintCropper.setStyle(Paint.Style.STROKE);
		paintCropper.setStrokeWidth(3f);
		this.bitmap = bitmap;
		rectBitmapSource = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		rectBitmapDest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		rectBitmapDest.set((getWidth() - rectBitmapDest.width()) / 2,
				(getHeight() - rectBitmapDest.height()) / 2,
				(getWidth() + rectBitmapDest.width()) / 2,
				(getHeight() + rectBitmapDest.height()) / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, rectBitmapSource, rectBitmapDest, null);
		if (pathCrop != null)
			canvas.drawPath(pathCrop, paintCropper);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		// Any action other than up or move lands here and then falls through into the move case,
		// so the new path also gets a line to its own start point.
		default:
			if (!isInsideBitmap((int) event.getX(), (int) event.getY())) {
				pathCrop = new Path();
				pathCrop.moveTo(event.getX(), event.getY());
				x = event.getX();
				y = event.getY();

			}
		case MotionEvent.ACTION_MOVE:
			if (!isInsideBitmap((int) event.getX(), (int) event.getY())
					&& pathCrop != null) {
				pathCrop.lineTo(event.getX(), event.getY());
			}
			break;
		}

		// The first touch inside the image closes the path back to its start and asks whether to
		// crop. The dialog keeps the closed path, so it asks only once.
		if (isInsideBitmap((int) event.getX(), (int) event.getY()) && pathCrop != null) {
			pathCrop.lineTo(event.getX(), event.getY());
			pathCrop.lineTo(x, y);
			showCropDialog(getContext());
			pathCrop = null;
		}
		invalidate();

		return true;
	}

	public void showCropDialog(Context context) {
		// The path is captured before onTouchEvent clears pathCrop; Yes restores it because
		// cropBitmap reads pathCrop.
		final Path pathClosed = pathCrop;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("Do you want to crop? ");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pathCrop = pathClosed;
				cropBitmap();
				invalidate();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
