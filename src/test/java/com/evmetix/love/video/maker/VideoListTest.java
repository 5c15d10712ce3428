/*
 * Robolectric tests of the saved-videos screen. Each test starts MainActivity, clicks its btnView
 * button and builds VideoListActivity from the intent that click started. The first test puts two
 * copies of the raw clip love001 and a .nomedia file in the Pictures folder. It then checks the
 * grid's date labels, the hidden no-video message, the player intent and the back press. The
 * second saves nothing and expects the message to show and the grid to have no adapter.
 */
package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * The test writes videos to this path and checks the player's videoPath extra against it.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "kingdoms/MYLove_Videos");

    private void saveVideo(long millis, long modified) throws Exception {
        // The file is named after millis, and its modification time is set on its own. The only
        // caller passes equal values, so name order and date order agree.
        File video = new File(folder, millis + ".mp4");
        try (InputStream clip = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.love001)) {
            Files.copy(clip, video.toPath());
        }
        video.setLastModified(modified);
    }

    private static VideoListActivity openMyVideos() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnView).performClick();
        // The list screen is built from the very intent MainActivity started, so it gets whatever
        // extras the button set.
        return Robolectric.buildActivity(VideoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String label(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.textView_filename)).getText().toString();
    }

    @Test
    public void listsTheSavedVideosOldestFirstAndOpensOne() throws Exception {
        folder.mkdirs();
        // The grid must still hold exactly two items, so the list has to leave this file out.
        new File(folder, ".nomedia").createNewFile();
        saveVideo(1600000000000L, 1600000000000L);
        // The newer video is saved first, so the oldest-first labels show the list's own sorting,
        // not the order of writing.
        saveVideo(1500000000000L, 1500000000000L);

        VideoListActivity list = openMyVideos();
        GridView grid = (GridView) list.findViewById(R.id.gridview_books);
        // Labels are read only once the grid has two child views; 10_000 is the wait's limit.
        Flows.waitUntil(() -> grid.getChildCount() == 2, 10_000);

        // Each expected label is a file's modification time in this pattern, formatted with the
        // default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd hh:mm aaa");
        assertEquals(format.format(new Date(1500000000000L)), label(grid, 0));
        assertEquals(format.format(new Date(1600000000000L)), label(grid, 1));
        assertEquals(View.GONE, list.findViewById(R.id.textViewNoVideoMSG).getVisibility());

        // Position 1 is the newer video after sorting, so the player must get 1600000000000.mp4.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(folder, "1600000000000.mp4").getPath(), player.getStringExtra("videoPath"));

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void withNoVideoTheMessageShows() {
        VideoListActivity list = openMyVideos();

        assertEquals(View.VISIBLE, list.findViewById(R.id.textViewNoVideoMSG).getVisibility());
        // With no videos found, the grid is given no adapter at all.
        assertEquals(null, ((GridView) list.findViewById(R.id.gridview_books)).getAdapter());
    }
}
