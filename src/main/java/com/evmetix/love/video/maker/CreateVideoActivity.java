/*
 * Lets the user pick a male and a female photo, crop each one and turn it into animation frames
 * before moving on to background selection. An add button opens the gallery with request 101 or
 * 102. The result is resolved to a file path, decoded at reduced size into
 * BitmapHandler.bitmapPhoto and passed to CropImage with request 103 or 104. When the crop
 * returns, the cropped bitmap from BitmapHandler is shown, flagged as added, saved as a file and
 * scaled into fourteen PNG frames in a per-person folder on external storage. The next button
 * moves on only when both flags are set, after an interstitial ad when one has loaded.
 */
package com.evmetix.love.video.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evmetix.love.video.maker.crop.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class CreateVideoActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; the crop codes 103 and 104 also choose the male or
	 * female output folder and file.
	 */
	final int MALE_CROP_IMAGE = 103;
	final int FEMALE_CROP_IMAGE = 104;
	final int MALE_GALLERY = 101;
	final int FEMALE_GALLERY = 102;
	private InterstitialAd interstitialAd;
	private ImageView mImageViewFemale;
	private ImageView mImageViewMale;
	private String bgImagePath;
	/**
	 * Screen size set in onCreate; its width sets the frame size in calculateFrames.
	 */
	private Point point;
	/**
	 * Set by saveImageInBitmap, then used and recycled by calculateFrames.
	 */
	private Bitmap mBitmapOriginal;
	private Bitmap mBitmapScaled;
	/**
	 * These flags are static, so they outlive this activity instance; onCreate does not reset
	 * them.
	 */
	public static boolean isMalePhotoAdded = false;
	public static boolean isFemalePhotoAdded = false;
	private ImageView femaleclose, maleclose;
	private Dialog dialog;
	Bitmap female, male;

	/**
	 * Makes a square 30% of the screen width wide, then draws the image smaller and centered on
	 * transparent canvases of that size. Each canvas is saved twice, so frames 0 to 6 shrink and
	 * frames 7 to 13 grow back. For width 1080 the side is 324 and the step is 36 px: i = 0 gives
	 * a 36 px image offset by 144, saved as frames 6 and 7; i = 6 gives 252 px, saved as frames 0
	 * and 13.
	 */
	private void calculateFrames(int position) {

		mBitmapOriginal = Bitmap.createScaledBitmap(mBitmapOriginal,
				(int) (point.x * .3), (int) (point.x * .3), true);
		int j = 7;
		for (int i = 0; i < 7; i++) {
			int positionWidth = (mBitmapOriginal.getWidth() / 9) * (i + 1);
			int positionHeight = (mBitmapOriginal.getHeight() / 9) * (i + 1);
			Bitmap mbitmap = Bitmap.createBitmap(mBitmapOriginal.getWidth(),
					mBitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mbitmap);
			mBitmapScaled = Bitmap.createScaledBitmap(mBitmapOriginal,
					positionWidth, positionHeight, true);
			int xOffset = (mBitmapOriginal.getWidth() - mBitmapScaled
					.getWidth()) / 2;
			int yOffset = (mBitmapOriginal.getHeight() - mBitmapScaled
					.getHeight()) / 2;
			c.drawBitmap(mBitmapScaled, xOffset, yOffset, new Paint());
			// Both copies must be written before mbitmap is recycled below.
			saveFrames(mbitmap, 6 - i, position);
			saveFrames(mbitmap, 14 - j, position);
			j--;
			if (mBitmapScaled != null) {
				mBitmapScaled.recycle();
				mBitmapScaled = null;
			}
			if (mbitmap != null)
				mbitmap.recycle();
		}
		// The scaled square is freed here, so each new crop has to set mBitmapOriginal again
		// through saveImageInBitmap.
		if (mBitmapOriginal != null) {
			mBitmapOriginal.recycle();
			mBitmapOriginal = null;
		}

	}

	/**
	 * pos picks the male or female subfolder, with male as the default. frameIndex is the frame
	 * index that goes into the file name.
	 */
	private void saveFrames(Bitmap b, int frameIndex, int pos) {
		String path = "male";
		if (pos == MALE_CROP_IMAGE)
			path = "male";
		if (pos == FEMALE_CROP_IMAGE)
			path = "female";
		File folder = new File(Environment.getExternalStorageDirectory()
				.toString()
				+ "/"
				+ getString(R.string.app_name)
				+ File.separator + path);
		folder.mkdirs();
		// The .nomedia file keeps the media scanner from listing these frames in galleries.
		File nomedia = new File(folder, ".nomedia");
		try {
			nomedia.createNewFile();
			File file = new File(folder, "Frame_" + frameIndex + ".png");
			// An old frame with the same index is replaced, so a new crop overwrites the previous
			// animation.
			if (file.exists())
				file.delete();
			final FileOutputStream f = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 90, f);
			f.flush();
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Display.getSize is missing on old platform versions; the NoSuchMethodError falls back to the
	 * older width and height getters.
	 */
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	private boolean isAllPhotoAdded() {
		if (isMalePhotoAdded && isFemalePhotoAdded) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * position is the request code that onActivityResult later receives with the picked image.
	 */
	private void openGallery(int position) {

		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, position);

	}

	/**
	 * With an ad loaded, navigation waits for onAdClosed in onCreate; otherwise this screen
	 * finishes and SelectBackgroundActivity starts at once.
	 */
	public void next_buttonclick(View v) {

		if (isAllPhotoAdded()) {

			if (interstitialAd.isLoaded())
				interstitialAd.show();
			else {
				finish();
				Intent intent = new Intent(getApplicationContext(),
						SelectBackgroundActivity.class);
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, getString(R.string.msg_please_add_male_female_photo),
					Toast.LENGTH_LONG).show();
		}

	}

	public void onError() {
	}

	public Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the size and allocates no pixels; the stream is then
			// reopened for the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 340;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Doubles the scale while both sides would still be at least 340 after one more
			// halving. A 2000 x 1500 photo goes from 1 to 2 to 4, then stops because 2000/4/2 =
			// 250, so it decodes at 500 x 375. An IOException makes the method return null.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return b;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Looks up the file path of a content Uri through the DATA column. A null cursor falls back to
	 * the Uri's own path, any exception such as a missing column gives null, and the cursor is
	 * closed on every path.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			if (null == cursor) {
				return contentUri.getPath();
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.toString();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	/**
	 * Keeps b in mBitmapOriginal for calculateFrames and writes it, PNG-compressed, in the
	 * app-named folder: to CroppedImage-male.jpg for MALE_CROP_IMAGE, or to
	 * CroppedImage-female.jpg for any other code.
	 */
	private void saveImageInBitmap(Bitmap b, int pos) {
		mBitmapOriginal = b;
		String path = "male";
		File direct = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" + getString(R.string.app_name));
		direct.mkdirs();
		File nomedia = new File(direct, ".nomedia");
		try {
			nomedia.createNewFile();
			if (pos == MALE_CROP_IMAGE) {
				path = "CroppedImage-" + "male" + ".jpg";
			} else {
				path = "CroppedImage-" + "female" + ".jpg";
			}
			File file = new File(direct, path);
			if (file.exists())
				file.delete();
			final FileOutputStream f = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 90, f);
			f.flush();
			f.close();
		} catch (IOException e) {
		}
	}

	/**
	 * The bitmap is shown and its added flag set only when it is not null. Saving and framing then
	 * run in this order because calculateFrames reads the mBitmapOriginal that saveImageInBitmap
	 * sets.
	 */
	private void saveCroppedImage(int position, Bitmap b) {
		if (b != null) {
			if (position == MALE_CROP_IMAGE) {
				isMalePhotoAdded = true;
				mImageViewMale.setImageBitmap(b);
				maleclose.setVisibility(View.VISIBLE);

			}
			if (position == FEMALE_CROP_IMAGE) {
				isFemalePhotoAdded = true;
				mImageViewFemale.setImageBitmap(b);
				femaleclose.setVisibility(View.VISIBLE);
			}
		}

		saveImageInBitmap(b, position);
				calculateFrames(position);
	}

	public void onAddMalePhotoClicked(View v) {
		openGallery(MALE_GALLERY);
	}

	public void onAddFemalePhotoClicked(View v) {
		openGallery(FEMALE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The gallery result says which person was picked. The photo is decoded into BitmapHandler
		// before the crop screen is opened; it counts as added once the crop screen returns it.
		// A picked item with no file path is not used.
		if (requestCode == MALE_GALLERY && resultCode == Activity.RESULT_OK
				&& null != data) {
			BitmapHandler.currentpicfemale = false;
			String imgPath = getRealPathFromURI(CreateVideoActivity.this,
					data.getData());
			if (imgPath == null)
				return;
			BitmapHandler.bitmapPhoto = decodeFile(new File(imgPath));
			startNextScreen(Uri.parse(imgPath));
		} else if (requestCode == FEMALE_GALLERY && resultCode == Activity.RESULT_OK
				&& null != data) {
			BitmapHandler.currentpicfemale = true;
			String imgPath = getRealPathFromURI(CreateVideoActivity.this,
					data.getData());
			if (imgPath == null)
				return;
			BitmapHandler.bitmapPhoto = decodeFile(new File(imgPath));
			startNextScreen(Uri.parse(imgPath));
		} else if (requestCode == MALE_CROP_IMAGE && resultCode == RESULT_OK) {
			// The cropped picture is read from BitmapHandler.bitmapboy, not from the result
			// Intent.
			saveCroppedImage(MALE_CROP_IMAGE, BitmapHandler.bitmapboy);

		} else if (requestCode == FEMALE_CROP_IMAGE && resultCode == RESULT_OK) {

			saveCroppedImage(FEMALE_CROP_IMAGE, BitmapHandler.bitmapgirl);
		}

	}

	/**
	 * Opens CropImage for a square crop. The request code follows BitmapHandler.currentpicfemale,
	 * which must be set first, since a null Boolean fails on unboxing.
	 */
	private void startNextScreen(Uri imgPath) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CropImage.class);
		intent.putExtra("heartCrop", "heartCrop");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (!BitmapHandler.currentpicfemale)
			startActivityForResult(intent, MALE_CROP_IMAGE);

		else
			startActivityForResult(intent, FEMALE_CROP_IMAGE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_animation);

		// The banner loads at once. The interstitial loads in the background and, once closed,
		// moves on just as next_buttonclick does when no ad is loaded.
		AdView adView = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest1 = new AdRequest.Builder().build();

		adView.loadAd(adRequest1);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial2));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				finish();
				Intent intent = new Intent(getApplicationContext(),
						SelectBackgroundActivity.class);
				startActivity(intent);

			}
		});
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest2);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		point = getDisplaySize(display);
		dialog = new Dialog(CreateVideoActivity.this);
		mImageViewMale = (ImageView) findViewById(R.id.imageView_male);
		mImageViewFemale = (ImageView) findViewById(R.id.imageView_female);
		femaleclose = (ImageView) findViewById(R.id.femaleclose);
		maleclose = (ImageView) findViewById(R.id.maleclose);
		// Placeholder images that the close buttons put back.
		female = BitmapFactory.decodeResource(getResources(),
				R.drawable.addfemalephoto);
		male = BitmapFactory.decodeResource(getResources(),
				R.drawable.addmalephoto);
	}

	/**
	 * Puts the placeholder image back; the photo no longer counts as added.
	 */
	public void close_male_Click(View v) {
		isMalePhotoAdded = false;
		maleclose.setVisibility(View.GONE);
		mImageViewMale.setImageBitmap(male);
	}

	/**
	 * Female counterpart of close_male_Click.
	 */
	public void close_female_Click(View v) {
		isFemalePhotoAdded = false;
		femaleclose.setVisibility(View.GONE);
		mImageViewFemale.setImageBitmap(female);

	}

}
