/*
 * Builds argument arrays for an ffmpeg executable kept in the app's cache directory, in the form
 * FFmpegAsyncTask.setCommandStrings accepts. Each builder returns a new array that starts with
 * that executable path and ends with an output path; the builders only assemble strings and never
 * run anything. Several of them overlay PNG frame sequences from folders under external storage on
 * a background, using a filter_complex graph, then scale to AppConstant's size and encode H.264
 * for at most 5 or 10 seconds. Paths go through getCanonicalPath. createIndividualVideoWithAudio
 * lets IOException propagate, the overlay and no-audio builders catch it and return null, and
 * concatFiles does no path resolution.
 */
package com.evmetix.love.video.maker.ffmpeg;

import android.content.Context;
import android.os.Environment;

import com.evmetix.love.video.maker.beans.AppConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FFmpegCommandUtil {

    /**
     * "WIDTHxHEIGHT" string that every overlay builder passes to -s, so their clips share one
     * frame size.
     */
    private static final String VIDEO_SIZE = AppConstant.VIDEO_WIDTH + "x" + AppConstant.VIDEO_HEIGHT;

    /**
     * Absolute path of the cache-dir file named ffmpeg; it becomes argv[0] of every command.
     */
    private String ffmpegLibPath;

    public FFmpegCommandUtil(Context context) {
        ffmpegLibPath = new File(context.getCacheDir(), "ffmpeg").getAbsolutePath();
    }

    /**
     * Uses the concat demuxer, so path must point to a list file naming the input clips. -c copy
     * joins the streams without re-encoding, so the clips need matching codec parameters, which
     * the builders below give them by sharing encoder settings.
     */
    public String[] concatFiles(String path, String outputFilePath) {
        ArrayList<String> commandArray = new ArrayList<String>();

        commandArray.add(ffmpegLibPath);

        commandArray.add("-f");
        commandArray.add("concat");
        commandArray.add("-i");
        commandArray.add(path);
        commandArray.add("-c");
        commandArray.add("copy");
        commandArray.add(outputFilePath);





        return commandArray.toArray(new String[commandArray.size()]);
    }

    /**
     * Turns one still image plus an audio file into an MP4 of at most 15 seconds. Odd dimensions
     * are bumped up by one because libx264 needs even sizes for its usual 4:2:0 output; for
     * example 721x480 becomes 722x480, and 722x481 becomes 722x482.
     */
    public String[] createIndividualVideoWithAudio(String imagePath, String audioFilePath, int width, int height, String path) throws IOException {


          int w = width;


        int h = height;


        if(w % 2 != 0) {
            w = w+1;
        }
        if( h % 2 != 0){
            h = h+1;
        }



        ArrayList<String> commandArray = new ArrayList<String>();

        commandArray.add(ffmpegLibPath);
        // -y overwrites an existing output, and -loop 1 repeats the single image endlessly, so the
        // clip length comes only from -t 15 and from -shortest, which ends it when the audio runs
        // out first.
        commandArray.add("-y");
        commandArray.add("-loop");
        commandArray.add("1");
        commandArray.add("-i");
        // getCanonicalPath resolves relative parts of the path and throws IOException, which
        // propagates to the caller.
        commandArray.add(new File(imagePath).getCanonicalPath());
        commandArray.add("-i");
        commandArray.add(new File(audioFilePath).getCanonicalPath());
        commandArray.add("-acodec");
        commandArray.add("aac");
        commandArray.add("-vcodec");
        commandArray.add("libx264");
        commandArray.add("-s");
        commandArray.add(w+"x"+h);
        // -strict experimental allows encoders that ffmpeg marks as experimental.
        commandArray.add("-strict");
        commandArray.add("experimental");
        commandArray.add("-b:a");
        commandArray.add("32k");
        commandArray.add("-t");
        commandArray.add("15");
        commandArray.add("-shortest");
        commandArray.add("-f");
        commandArray.add("mp4");
        // Placed after the inputs, -r sets the output frame rate to 24 fps.
        commandArray.add("-r");
        commandArray.add("24");

        commandArray.add(new File(path).getCanonicalPath());



        return commandArray.toArray(new String[commandArray.size()]);
    }
    /**
     * Makes a silent 5-second clip from one image. -r 1 before -i reads the looped image at 1 fps,
     * and the output -r 24 repeats frames up to 24 fps. -threads 0 lets ffmpeg pick the thread
     * count. A failure to resolve a path makes the method return null.
     */
    public String[] createIndividualVideoWithOutAudio(String imagePath, int width, int height,String path) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();


            commandArray.add(ffmpegLibPath);

            commandArray.add("-y");
            commandArray.add("-loop");
            commandArray.add("1");
            commandArray.add("-r");
            commandArray.add("1");
            commandArray.add("-i");
            commandArray.add(new File(imagePath).getCanonicalPath());
            commandArray.add("-c:v");
            commandArray.add("libx264");
            commandArray.add("-s");
            // Odd sizes are rounded up to even ones, as in createIndividualVideoWithAudio.
            commandArray.add((width + width % 2) + "x" + (height + height % 2));
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            commandArray.add("-t");
            commandArray.add("5");
            commandArray.add("-preset");
            commandArray.add("fast");
            commandArray.add("-threads");
            commandArray.add("0");
            commandArray.add("-shortest");
            commandArray.add("-f");
            commandArray.add("mp4");
            commandArray.add("-r");
            commandArray.add("24");

            commandArray.add(new File(path).getCanonicalPath());


            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }


    /**
     * Input 0 is the background at path, and input 1 is the male_center frame sequence read at 4
     * fps, because -r before -i sets the input rate; Frame_%d is the image2 numbering pattern. The
     * graph centres input 1 on the background: with a 720-wide frame and a 200-wide overlay, x =
     * (720-200)/2 = 260. The output is capped at 5 seconds, and null is returned if a path cannot
     * be resolved.
     */
    public String[] animateSingleFrameOnCenterOfScreenMale(String path, String outputPath) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();


            commandArray.add(ffmpegLibPath);

            commandArray.add("-i");
            commandArray.add(new File(path).getCanonicalPath());
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory().toString() + "/" + "LovePhotoVideos"+File.separator+"rotation"+File.separator+"male_center"+ File.separator +"Frame_%d.png");
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "female" + File.separator + "Frame_%d.png");

            commandArray.add("-filter_complex");
            // setpts=PTS-STARTPTS rebases each stream to time zero, so the overlay's
            // enable='between(t,0,5)' window lines up with the start of every input.
            commandArray.add("[0:v] setpts=PTS-STARTPTS[background];" +
                    "[1:v] setpts=PTS-STARTPTS[foreground1];[background][foreground1] overlay=x=(main_w-overlay_w)/2:y=main_h/2-overlay_h/2:enable='between(t,0,5)'  ");
            commandArray.add("-s");
            commandArray.add(VIDEO_SIZE);
            commandArray.add("-shortest");
            commandArray.add("-codec:v");
            commandArray.add("libx264");
            commandArray.add("-preset");
            commandArray.add("ultrafast");
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            // -t 5 caps the output at 5 seconds even if the frame sequence is longer, and
            // -shortest stops earlier if an input ends first.
            commandArray.add("-t");
            commandArray.add("5");
            commandArray.add("-y");


            commandArray.add(new File(outputPath).getCanonicalPath());

            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }

    /**
     * Same command as the male variant, except that the centred sequence comes from the
     * female_center folder.
     */
    public String[] animateSingleFrameOnCenterOfScreenFemale(String path, String outputPath) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();



            commandArray.add(ffmpegLibPath);
            commandArray.add("-i");
            commandArray.add(new File(path).getCanonicalPath());
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory().toString() + "/" + "LovePhotoVideos"+File.separator+"rotation"+File.separator+"female_center"+ File.separator +"Frame_%d.png");

            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "female" + File.separator + "Frame_%d.png");
            commandArray.add("-filter_complex");
            commandArray.add("[0:v] setpts=PTS-STARTPTS[background];" +
                    "[1:v] setpts=PTS-STARTPTS[foreground1];[background][foreground1] overlay=x=(main_w-overlay_w)/2:y=main_h/2-overlay_h/2:enable='between(t,0,5)'  ");
            commandArray.add("-s");
            commandArray.add(VIDEO_SIZE);
            commandArray.add("-shortest");
            commandArray.add("-codec:v");
            commandArray.add("libx264");
            commandArray.add("-preset");
            commandArray.add("ultrafast");
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            commandArray.add("-t");
            commandArray.add("5");
            commandArray.add("-y");


            commandArray.add(new File(outputPath).getCanonicalPath());

            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }

    /**
     * The background is looped so it lasts the whole 5 seconds. Inside overlay, w is the overlay
     * width, so the left image's x becomes t*100 and it moves right at 100 px/s. The right image's
     * x is main_w-overlay_w-100t. With a 720-wide frame and a 200-wide overlay, the left image
     * goes from x=0 to 500 and the right one from 520 to 20 over 0 to 5 seconds, so the two pass
     * each other.
     */
    public String[] moveImagesFromBothSidewithHeartBitAnimation(String path, String outputPath) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();


            commandArray.add(ffmpegLibPath);

            commandArray.add("-loop");
            commandArray.add("1");
            commandArray.add("-i");
            commandArray.add(new File(path).getCanonicalPath());
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "male" + File.separator + "Frame_%d.png");
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "female" + File.separator + "Frame_%d.png");
            commandArray.add("-filter_complex");
            commandArray.add("[0:v] setpts=PTS-STARTPTS[background];" +
                    "[1:v] setpts=PTS-STARTPTS[foreground1];[2:v] setpts=PTS-STARTPTS[foreground2];[background][foreground1] overlay=x='if(lte(-w+(t)*100,main_w/2),-w+overlay_w+(t)*100,main_w/2)':y=main_h/2-overlay_h/2:enable='between(t,0,5)' [tmp1];[tmp1][foreground2] overlay=x='if(lte(w-(t)*100,main_w/2),main_w-overlay_w-(t)*100,main_w/2)':y=main_h/2-overlay_h/2:enable='between(t,0,5)'");
            commandArray.add("-s");
            commandArray.add(VIDEO_SIZE);
            commandArray.add("-shortest");
            commandArray.add("-codec:v");
            commandArray.add("libx264");
            commandArray.add("-preset");
            commandArray.add("ultrafast");
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            commandArray.add("-t");
            commandArray.add("5");
            commandArray.add("-y");


            commandArray.add(new File(outputPath).getCanonicalPath());

            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }

    /**
     * Places the two sequences side by side around the centre line. The first sits half an overlay
     * width left of centred and the second half a width right. With a 720-wide frame and a
     * 200-wide overlay, centred x is 260, so they land at x=160 and x=360 and meet exactly at the
     * middle.
     */
    public String[] animateDoubleFrameOnCenterOfScreen(String path, String outputPath) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();


            commandArray.add(ffmpegLibPath);

            commandArray.add("-i");
            commandArray.add(new File(path).getCanonicalPath());
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "male" + File.separator + "Frame_%d.png");
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "female" + File.separator + "Frame_%d.png");
            commandArray.add("-filter_complex");
            commandArray.add("[0:v] setpts=PTS-STARTPTS[background];" +
                    "[1:v] setpts=PTS-STARTPTS[foreground1];[2:v] setpts=PTS-STARTPTS[foreground2];[background][foreground1] overlay=x=(main_w-overlay_w)/2-overlay_w/2:y=main_h/2-overlay_h/2:enable='between(t,0,5)' [tmp1];[tmp1][foreground2] overlay=x=(main_w-overlay_w)/2+overlay_w/2:y=main_h/2-overlay_h/2:enable='between(t,0,5)'");
            commandArray.add("-s");
            commandArray.add(VIDEO_SIZE);
            commandArray.add("-shortest");
            commandArray.add("-codec:v");
            commandArray.add("libx264");
            commandArray.add("-preset");
            commandArray.add("ultrafast");
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            commandArray.add("-t");
            commandArray.add("5");
            commandArray.add("-y");


            commandArray.add(new File(outputPath).getCanonicalPath());

            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }

    /**
     * Each side uses a single still image, Frame_0.png, not a sequence. The left image starts just
     * off-screen at x=-w and moves right at 100 px/s until its right edge reaches the centre; with
     * a 720-wide frame and a 200-wide overlay it stops at x=160 when t=3.6. The right image starts
     * at x=main_w and moves left at 100 px/s up to t=3, reaching x=420. After that it is placed at
     * x=main_w/2, so its left edge sits on the centre line.
     */
    public String[] moveImagesFromBothSide(String path, String outputPath) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();





            commandArray.add(ffmpegLibPath);

            commandArray.add("-i");
            commandArray.add(new File(path).getCanonicalPath());
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "male" + File.separator + "Frame_0.png");
            commandArray.add("-r");
            commandArray.add("4");
            commandArray.add("-i");
            commandArray.add(Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos" + File.separator + "female" + File.separator + "Frame_0.png");
            commandArray.add("-filter_complex");
            commandArray.add("[0:v] setpts=PTS-STARTPTS[background];" +
                    "[1:v] setpts=PTS-STARTPTS[foreground1];[2:v] setpts=PTS-STARTPTS[foreground2];[background][foreground1] overlay=x= 'if(lte(-w+(t)*100," +
                    "main_w/2-overlay_w),-w+(t)*100,main_w/2-overlay_w)':y=main_h/2-overlay_h/2:enable='between(t,0,5)' [tmp1];[tmp1][foreground2] overlay=x=" +
                    "'if(lte(t,3),main_w-(t)*100,main_w/2)':y=main_h/2-overlay_h/2:enable='between(t,0,5)'");
            commandArray.add("-s");
            commandArray.add(VIDEO_SIZE);
            commandArray.add("-shortest");
            commandArray.add("-codec:v");
            commandArray.add("libx264");
            commandArray.add("-preset");
            commandArray.add("ultrafast");
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            commandArray.add("-t");
            commandArray.add("5");
            commandArray.add("-y");


            commandArray.add(new File(outputPath).getCanonicalPath());

            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }



    /**
     * Makes a 10-second clip from a looped background and two caller-supplied image files. Both
     * images follow the same slide-in from the left, from x=-w at 100 px/s until the right edge
     * reaches the centre. The second runs on t-5 and is enabled only between 5 and 10 seconds.
     * With a 720-wide frame and a 200-wide overlay, the first stops at x=160 at t=3.6 and the
     * second at t=8.6. Null is returned if a path cannot be resolved.
     */
    public String[] moveImageFrom(String imagePath,String male, String female,String path) {
        try {
            ArrayList<String> commandArray = new ArrayList<String>();



            commandArray.add(ffmpegLibPath);

            commandArray.add("-loop");
            commandArray.add("1");
            commandArray.add("-i");
            commandArray.add(new File(imagePath).getCanonicalPath());
            commandArray.add("-i");
            commandArray.add(new File(male).getCanonicalPath());
            commandArray.add("-i");
            commandArray.add(new File(female).getCanonicalPath());

            commandArray.add("-filter_complex");
            commandArray.add("[0:v] setpts=PTS-STARTPTS[background];" +
                    "[1:v] setpts=PTS-STARTPTS[foreground1];[2:v] setpts=PTS-STARTPTS[foreground2];[background][foreground1] overlay=x='if(lte(-w+(t)*100," +
                    "main_w/2-overlay_w),-w+(t)*100,main_w/2-overlay_w)':y=main_h/2-overlay_h/2:enable='between(t,0,5)' [tmp1];[tmp1][foreground2] overlay=x=" +
                    "'if(lte(-w+(t-5)*100,main_w/2-overlay_w),-w+(t-5)*100,main_w/2-overlay_w)':y=main_h/2-overlay_h/2:enable='between(t,5,10)'");
            commandArray.add("-s");
            commandArray.add(VIDEO_SIZE);
            commandArray.add("-shortest");
            commandArray.add("-codec:v");
            commandArray.add("libx264");
            commandArray.add("-preset");
            commandArray.add("ultrafast");
            commandArray.add("-strict");
            commandArray.add("experimental");
            commandArray.add("-b:a");
            commandArray.add("32k");
            // The 10-second cap matches the two 5-second enable windows in the filter graph.
            commandArray.add("-t");
            commandArray.add("10");
            commandArray.add("-y");


            commandArray.add(new File(path).getCanonicalPath());

            return commandArray.toArray(new String[commandArray.size()]);
        } catch (Exception exception) {
            exception.toString();
        }
        return null;
    }



}
