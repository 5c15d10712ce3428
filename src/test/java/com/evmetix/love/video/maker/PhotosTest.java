/*
 * Covers adding, cropping and removing the two photos on the create screen, and the Next button's
 * rule that both are needed. A photo goes through the gallery pick and CropImage and comes back
 * through BitmapHandler's static fields; the create screen then writes the cropped photo and
 * fourteen frames for that slot under LovePhotoVideos. The added flags are static fields of
 * CreateVideoActivity, so the @Before method clears them, or a photo from one test would count in
 * the next.
 */
package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evmetix.love.video.maker.crop.CropImage;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "LovePhotoVideos");

    @Before
    public void noPhotosYet() {
        CreateVideoActivity.isMalePhotoAdded = false;
        CreateVideoActivity.isFemalePhotoAdded = false;
    }

    /**
     * Reads the bitmap a slot shows, assuming a BitmapDrawable, which holds for the placeholder
     * and for an added photo.
     */
    private static Bitmap shown(CreateVideoActivity create, int slotId) {
        return ((BitmapDrawable) ((ImageView) create.findViewById(slotId)).getDrawable()).getBitmap();
    }

    @Test
    public void addingAPhotoShowsItCroppedAndWritesItsFrames() throws Exception {
        CreateVideoActivity create = Flows.openCreateScreen();
        // The 900 by 1200 photo arrives 450 wide, half its width, so it is scaled before cropping,
        // and the crop view holds that very bitmap.
        CropImage crop = Flows.pickPhoto(create, R.id.imageView_female, Flows.photo("her.jpg", 900, 1200, Color.MAGENTA));
        Bitmap picked = BitmapHandler.bitmapPhoto;
        assertEquals(450, picked.getWidth());
        assertSame(picked, ((CropperView) crop.findViewById(R.id.cropperView)).getBitmap());

        Flows.finishCrop(create, crop);

        // Done with no traced shape hands back the picked bitmap object itself, and the slot shows
        // it as it is.
        assertSame(picked, BitmapHandler.bitmapgirl);
        assertSame(picked, shown(create, R.id.imageView_female));
        assertEquals(View.VISIBLE, create.findViewById(R.id.femaleclose).getVisibility());
        Bitmap saved = BitmapFactory.decodeFile(new File(appFolder, "CroppedImage-female.jpg").getPath());
        assertEquals(450, saved.getWidth());
        // Each frame's opaque width is counted along its middle row. Starting from
        // Integer.MAX_VALUE lets frame 0 pass with any width; frames 1 to 6 must each be narrower
        // than the one before, frame 7 may be anything, and frames 8 to 13 must each be wider than
        // the one before.
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < 14; i++) {
            Bitmap frame = BitmapFactory.decodeFile(new File(appFolder, "female/Frame_" + i + ".png").getPath());
            int opaqueWidth = 0;
            for (int x = 0; x < frame.getWidth(); x++) {
                if (Color.alpha(frame.getPixel(x, frame.getHeight() / 2)) != 0) {
                    opaqueWidth++;
                }
            }
            assertTrue("frame " + i, i < 7 ? opaqueWidth < previous : i == 7 || opaqueWidth > previous);
            previous = opaqueWidth;
        }
        // Only the female slot was filled, so no male frame folder may exist.
        assertFalse(new File(appFolder, "male").exists());
    }

    /** Traces a shape that starts above the photo's left side and closes on the photo's centre. */
    private static AlertDialog traceOverTopRight(CropperView view) {
        // The count of shown dialogs is read first, so the check after ACTION_UP sees only the
        // dialog this trace opens, and the crop question must come exactly once per trace.
        int w = view.getWidth(), h = view.getHeight(), asked = ShadowAlertDialog.getShownDialogs().size();
        float[][] points = {{5, 5}, {w - 5, 5}, {w - 5, h / 2f}, {w / 2f, h / 2f}, {w / 2f + 10, h / 2f}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], points[i][0], points[i][1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, w / 2f + 10, h / 2f, 0));
        assertEquals("asked once", asked + 1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to crop? ", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void aTracedShapeCropsOnYesAndIsDroppedOnNo() throws Exception {
        CreateVideoActivity create = Flows.openCreateScreen();
        CropImage crop = Flows.pickPhoto(create, R.id.imageView_male, Flows.photo("him.jpg", 200, 200, Color.GREEN));
        CropperView view = (CropperView) crop.findViewById(R.id.cropperView);
        Bitmap photo = view.getBitmap();

        // AlertDialog delivers button clicks through a handler message, so the main looper is
        // idled before the bitmap is checked; No must keep the original bitmap.
        traceOverTopRight(view).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(photo, view.getBitmap());

        traceOverTopRight(view).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap cropped = view.getBitmap();
        // The cropped bitmap is as wide as the view. The shape runs from the top left corner to
        // the centre and covers the band above the centre line on the right, so the point 80 px
        // right and 20 px up keeps the photo's alpha, the point 80 px down is cleared, and the
        // point 120 px right lies past the edge of the centred 200 px photo, so it is clear as
        // well.
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        assertEquals(view.getWidth(), cropped.getWidth());
        assertEquals(Color.alpha(photo.getPixel(0, 0)), Color.alpha(cropped.getPixel(cx + 80, cy - 20)));
        assertEquals("photo below the shape", 0, Color.alpha(cropped.getPixel(cx - 80, cy + 80)));
        assertEquals("outside the photo", 0, Color.alpha(cropped.getPixel(cx + 120, cy - 20)));

        Flows.finishCrop(create, crop);
        assertSame(cropped, BitmapHandler.bitmapboy);
    }

    @Test
    public void theCloseMarkRemovesThePhoto() throws Exception {
        CreateVideoActivity create = Flows.openCreateScreen();
        // The placeholder is taken before any photo is added, so the slot is compared with it
        // pixel by pixel using sameAs, not by identity.
        Bitmap placeholder = shown(create, R.id.imageView_male);
        Flows.addPhoto(create, R.id.imageView_male, Flows.photo("him.jpg", 1600, 1200, Color.BLUE));
        assertTrue(CreateVideoActivity.isMalePhotoAdded);

        create.findViewById(R.id.maleclose).performClick();

        assertEquals(View.GONE, create.findViewById(R.id.maleclose).getVisibility());
        assertTrue(shown(create, R.id.imageView_male).sameAs(placeholder));
        assertFalse(CreateVideoActivity.isMalePhotoAdded);
    }

    @Test
    public void nextWithBothPhotosOpensTheBackgrounds() throws Exception {
        CreateVideoActivity create = Flows.openCreateScreen();
        Flows.addBothPhotos(create);

        // With both photos added, Next starts the background screen and finishes this one.
        create.findViewById(R.id.btnNext).performClick();

        assertEquals(SelectBackgroundActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    @Test
    public void nextWithOnePhotoAsksForBoth() throws Exception {
        CreateVideoActivity create = Flows.openCreateScreen();
        Flows.addPhoto(create, R.id.imageView_male, Flows.photo("him.jpg", 1600, 1200, Color.BLUE));

        create.findViewById(R.id.btnNext).performClick();

        // With only the male photo, Next shows the toast asking for both photos, starts nothing
        // and leaves the screen open.
        assertEquals(create.getString(R.string.msg_please_add_male_female_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertFalse(create.isFinishing());
    }

    @Test
    public void aPickWithNoFileOrACancelledCropAddsNoPhoto() throws Exception {
        CreateVideoActivity create = Flows.openCreateScreen();
        ShadowActivity shadow = shadowOf(create);
        // A content item whose DATA column is null gives the pick no file path, so no crop screen
        // may start from it.
        Uri item = Uri.parse("content://media/external/images/media/7");
        RoboCursor noFile = new RoboCursor();
        noFile.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        noFile.setResults(new Object[][] {{null}});
        shadowOf(create.getContentResolver()).setCursor(item, noFile);
        create.findViewById(R.id.imageView_male).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(item));
        assertNull(shadow.getNextStartedActivity());

        CropImage crop = Flows.pickPhoto(create, R.id.imageView_female, Flows.photo("her.jpg", 900, 1200, Color.MAGENTA));
        // Back closes the crop screen without RESULT_OK, so the female slot stays empty; with only
        // the male photo then added, Next still starts nothing.
        crop.onBackPressed();
        shadow.receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Flows.addPhoto(create, R.id.imageView_male, Flows.photo("him.jpg", 1600, 1200, Color.BLUE));

        create.findViewById(R.id.btnNext).performClick();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void onlyBackClosesTheCreateScreen() {
        CreateVideoActivity create = Flows.openCreateScreen();

        // A key other than back must leave the screen open, while back must close it.
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(create.isFinishing());
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(create.isFinishing());
    }
}
