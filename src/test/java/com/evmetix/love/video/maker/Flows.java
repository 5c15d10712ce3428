package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.evmetix.love.video.maker.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What a user does on the way to a job, through the app's own screens. */
final class Flows {

    private Flows() {
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A photo file of one colour, as a gallery holds it. */
    static File photo(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** MainActivity's Create button, as the user taps it. */
    static CreateVideoActivity openCreateScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnCreate).performClick();
        return Robolectric.buildActivity(CreateVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a photo slot, picks the file in the gallery and opens the crop screen that follows. */
    static CropImage pickPhoto(CreateVideoActivity create, int slotId, File photo) {
        create.findViewById(slotId).performClick();
        ShadowActivity shadow = shadowOf(create);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return Robolectric.buildActivity(CropImage.class, shadow.getNextStartedActivity()).setup().get();
    }

    /** Finishes the crop screen and hands its result back to the create screen. */
    static void finishCrop(CreateVideoActivity create, CropImage crop) {
        crop.findViewById(R.id.btnDone).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(create).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    static void addPhoto(CreateVideoActivity create, int slotId, File photo) {
        finishCrop(create, pickPhoto(create, slotId, photo));
    }

    static void addBothPhotos(CreateVideoActivity create) throws IOException {
        addPhoto(create, R.id.imageView_male, photo("him.jpg", 1600, 1200, Color.BLUE));
        addPhoto(create, R.id.imageView_female, photo("her.jpg", 900, 1200, Color.MAGENTA));
    }

    /** Adds both photos and taps Next. */
    static SelectBackgroundActivity openBackgrounds() throws IOException {
        CreateVideoActivity create = openCreateScreen();
        addBothPhotos(create);
        create.findViewById(R.id.btnNext).performClick();
        return Robolectric.buildActivity(SelectBackgroundActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
    }

    static SelectBackgroundActivity tapBackground(SelectBackgroundActivity select, int position) {
        GridView backgrounds = (GridView) select.findViewById(R.id.gridvideo_books);
        backgrounds.performItemClick(backgrounds.getChildAt(position), position, 0);
        return select;
    }

    /** Adds both photos, taps Next and then the background at the given position. */
    static SelectBackgroundActivity tapBackground(int position) throws IOException {
        return tapBackground(openBackgrounds(), position);
    }
}
