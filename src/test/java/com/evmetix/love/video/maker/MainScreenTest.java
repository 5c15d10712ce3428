/*
 * Drives MainActivity's buttons and its back key under Robolectric and reads the intents the
 * screen starts instead of launching them. The tests cover the create and list screens, the more,
 * rate and share intents, the rate button's second address when no app takes the store scheme, and
 * the exit dialog's No button.
 */
package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * getNextStartedActivity removes the intent it returns, so calls made in order pair each
     * tapped button with its own intent; it gives null when the tap started nothing.
     */
    private Intent click(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsStartWhatTheyName() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(CreateVideoActivity.class.getName(), click(activity, R.id.btnCreate).getComponent().getClassName());
        assertEquals(VideoListActivity.class.getName(), click(activity, R.id.btnView).getComponent().getClassName());

        Intent more = click(activity, R.id.btnMore);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.more_url), more.getDataString());

        Intent rate = click(activity, R.id.btnRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.evmetix.love.video.maker", rate.getDataString());

        // Share is wrapped in a chooser, so the send intent and its text are read from the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = click(activity, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.Share_App_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateFallsBackToTheWebStoreWhenNoAppTakesMarketLinks() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Registers one browser activity that handles only VIEW on the http scheme and turns on
        // activity checks, so starts are resolved against the package manager. The store-scheme
        // intent then finds no app, and the rate button must start the http store address instead.
        ComponentName browser = new ComponentName("web", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity.getApplication()).checkActivities(true);

        Intent rate = click(activity, R.id.btnRate);

        assertEquals("http://play.google.com/store/apps/details?id=com.evmetix.love.video.maker", rate.getDataString());
    }

    @Test
    public void backShowsTheExitDialogAndNoClosesIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Back does not finish the screen; it shows a dialog with a visible Yes button, and No
        // must close that dialog while the activity keeps running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btyes).getVisibility());

        dialog.findViewById(R.id.btno).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
