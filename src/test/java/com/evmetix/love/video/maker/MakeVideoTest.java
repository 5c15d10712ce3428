/*
 * Runs the whole job from a tapped background to the player with the real ffmpeg and checks what
 * is left on disk. A tap shows a processing dialog with a running animation while the video is
 * made off the main thread. The test pumps the main looper through Flows.waitUntil until a started
 * activity or a closed dialog marks the end. The clip is measured with the ffprobe tool of the
 * machine running the tests, so ffprobe must be on its PATH.
 */
package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {

    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "LovePhotoVideos");

    /**
     * Prints the chosen entries of the first video stream as bare comma-separated values, for
     * example 640,360 for stream=width,height; the output is trimmed and the exit code is not
     * checked.
     */
    static String ffprobe(File video, String entries) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", video.getPath()).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return output;
    }

    @Test
    public void tappingABackgroundMakesTheVideoAndPlaysIt() throws Exception {
        // The clip list of an earlier run that did not finish
        appFolder.mkdirs();
        // The list names a clip that does not exist, so the test shows that a stale list does not
        // stop a new video.
        Files.write(new File(appFolder, "inputFilesPath.txt").toPath(),
                ("file '" + appFolder + "/TempVideos/1.mp4'").getBytes(StandardCharsets.UTF_8));
        SelectBackgroundActivity select = Flows.tapBackground(2);

        Dialog processing = ShadowDialog.getLatestDialog();
        assertTrue(processing.isShowing());
        ImageView animation = (ImageView) processing.findViewById(R.id.progress_circular);
        assertTrue(((AnimationDrawable) animation.getDrawable()).isRunning());

        // Up to three minutes, since encoding runs while the looper is advanced in 20 ms steps.
        Flows.waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null, 180_000);
        Intent player = shadowOf(select).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("videoPath"));
        // The finished file goes to kingdoms/MYLove_Videos under the public Pictures folder with a
        // name of digits only, and afterwards the LovePhotoVideos working folder must be gone.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "kingdoms/MYLove_Videos"), video.getParentFile());
        assertTrue(video.getName().matches("\\d+\\.mp4"));
        // Expects 640 by 360 pixels and a length of 20 seconds, give or take one second.
        assertEquals("640,360", ffprobe(video, "stream=width,height"));
        assertEquals(20.0, Double.parseDouble(ffprobe(video, "format=duration")), 1.0);
        assertFalse(appFolder.exists());
        assertFalse(processing.isShowing());
        assertTrue(select.isFinishing());
    }

    /**
     * Every failure path must close the dialog within a minute and start no activity at all.
     */
    private static void waitForTheDialogToCloseWithNoVideo(SelectBackgroundActivity select) throws Exception {
        Dialog processing = ShadowDialog.getLatestDialog();
        Flows.waitUntil(() -> !processing.isShowing(), 60_000);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aPhotoThatIsGoneClosesTheDialogAndPlaysNothing() throws Exception {
        SelectBackgroundActivity select = Flows.openBackgrounds();
        // The create screen saved this crop when the photo was added; deleting it removes an input
        // the job needs after it was written.
        assertTrue(new File(appFolder, "CroppedImage-female.jpg").delete());

        Flows.tapBackground(select, 2);

        waitForTheDialogToCloseWithNoVideo(select);
    }

    @Test
    public void whenFramesAndTheClipCannotBeWrittenTheDialogCloses() throws Exception {
        // Files stand where the folders of the rotation frames and of the background clip go.
        appFolder.mkdirs();
        assertTrue(new File(appFolder, "rotation").createNewFile());
        assertTrue(new File(appFolder, "BGVideos").createNewFile());

        waitForTheDialogToCloseWithNoVideo(Flows.tapBackground(2));
    }

    @Test
    public void thePlayerPlaysTheFileThatItIsGiven() {
        // The path need not exist: Robolectric's VideoView shadow only records the path and the
        // START state, without decoding anything.
        String path = new File(Environment.getExternalStorageDirectory(), "clip.mp4").getPath();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("videoPath", path)).setup().get();

        VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }
}
