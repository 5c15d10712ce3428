/*
 * Holds fixed sizes, motion expressions and resource id tables shared across the app.
 */
package com.evmetix.love.video.maker.beans;

import com.evmetix.love.video.maker.R;

public class AppConstant {

    /**
     * These are expression fragments over main_w and overlay_w: with main_w 640 and overlay_w 450,
     * main_w/2-overlay_w gives -130, and main_w/2+(overlay_w/2)*10 gives 2570.
     */
    public static final String time_width_to_move_slide = "100,main_w/2-overlay_w";

    public static final String time_width_to_move_slide_right_to_left = "100,main_w/2+(overlay_w/2)*10";

    public static final int SELECTED_IMAGE_SCALED_WIDTH = 450;
    public static final int SELECTED_IMAGE_SCALED_HEIGHT = 300;

    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 360;


    /**
     * Both resource tables hold six entries each.
     */
    public static int[] BACKGROUND_ARRAY = {
            R.raw.love001,
            R.raw.love002,
            R.raw.love003,
            R.raw.love004,
            R.raw.love005,
            R.raw.love006
    };

    public static int[] VIDEO_FRAMES = {
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6
    };

}
