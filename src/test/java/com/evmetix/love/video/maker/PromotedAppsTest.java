/*
 * Checks the promoted-app grids that MainActivity and the processing dialog fill from a local
 * server on port 80 that serves the files under stubs/promo. The grids load on AsyncTask's serial
 * executor, and the holder appears once the names and icons arrive. A tap asks for confirmation,
 * and Yes starts a store intent for that app's package. With no network or with the server
 * stopped, the holder stays hidden.
 */
package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {

    private PromoServer server;

    @Before
    public void startTheStandIn() throws Exception {
        server = new PromoServer(new File("stubs/promo"), 80);
        server.start();
    }

    @After
    public void stopTheStandIn() {
        // A test that stops the server itself sets the field to null, so it is not stopped a
        // second time here.
        if (server != null)
            server.stop();
    }

    /** Waits until the tasks queued so far on AsyncTask's serial executor have run, and their results are shown. */
    private static void finishQueuedTasks() throws InterruptedException {
        // The serial executor runs tasks one at a time in queue order, so a countdown queued last
        // runs only after every task queued before it; idling the main looper then delivers their
        // results to the screen.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String catalogue() throws IOException {
        return new String(Files.readAllBytes(new File("stubs/promo/catalogue.tsv").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * An empty grid passes this check, which is why promotedGrid also waits for the child count.
     */
    private static boolean iconsShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The loading placeholder is 64 px wide, the served icons 48 px.
            Drawable icon = ((ImageView) grid.getChildAt(i).findViewById(R.id.appicon)).getDrawable();
            if (icon == null || icon.getIntrinsicWidth() != 48)
                return false;
        }
        return true;
    }

    /** Waits for the grid in the given promoted-app holder and checks it shows distinct catalogue apps with their icons. */
    private static GridView promotedGrid(ViewGroup holder, int count) throws Exception {
        // Waits up to 20 seconds for the holder to show, then up to 20 seconds more for exactly
        // count children that all have icons.
        Flows.waitUntil(() -> holder.getVisibility() == View.VISIBLE, 20_000);
        GridView grid = (GridView) holder.findViewById(R.id.gridView1);
        Flows.waitUntil(() -> grid.getChildCount() == count && iconsShown(grid), 20_000);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < count; i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.appname)).getText().toString();
            // The name followed by a tab must be in the catalogue, and the set rejects a name
            // shown twice.
            assertTrue(name, catalogue().contains(name + "\t"));
            assertTrue(name, names.add(name));
        }
        return grid;
    }

    private static AlertDialog tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = ((TextView) grid.getChildAt(position).findViewById(R.id.appname)).getText().toString();
        // The question names the tapped app, so the dialog is known to belong to that grid cell.
        assertEquals("Are you sure you want to open " + name + " in Play Store?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void mainScreenShowsThreeAppsAndYesOpensTheStore() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GridView grid = promotedGrid((ViewGroup) main.findViewById(R.id.staticlink_lay), 3);

        AlertDialog no = tap(grid, 0);
        // No must close the dialog and start nothing.
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(grid, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        String name = ((TextView) grid.getChildAt(1).findViewById(R.id.appname)).getText().toString();
        // The package is the field after the name in that catalogue row: for a row Foo, tab,
        // pkg.foo, tab, splitting at Foo and a tab and then at the next tab gives pkg.foo.
        String packageName = catalogue().split(name + "\t")[1].split("\t")[0];
        assertEquals("market://details?id=" + packageName, store.getDataString());
    }

    @Test
    public void offlineNothingIsShown() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; finishQueuedTasks lets any load the
        // screen queued finish before the holder is checked to be GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        finishQueuedTasks();

        assertEquals(View.GONE, main.findViewById(R.id.staticlink_lay).getVisibility());
    }

    @Test
    public void withTheServerDownNothingIsShown() throws Exception {
        // Clearing the field keeps @After from stopping the server again; with nothing serving,
        // the load fails and the holder must stay GONE.
        server.stop();
        server = null;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        finishQueuedTasks();

        assertEquals(View.GONE, main.findViewById(R.id.staticlink_lay).getVisibility());
    }

    @Test
    public void theProcessingDialogShowsFourApps() throws Exception {
        // Tapping background 0 starts the real video job, and its processing dialog has its own
        // holder, which must show four apps.
        SelectBackgroundActivity select = Flows.tapBackground(0);

        GridView grid = promotedGrid((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.staticlink_lay), 4);
        tap(grid, 3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes on the fourth app starts a store intent while the job is still running; the packages
        // served for that cell begin with com.example.
        assertTrue(shadowOf(select).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));

        // Waits for the player to start, so the job ends inside this test.
        Flows.waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null, 180_000);
    }
}
