/*
 * Turns a chosen background clip and two cropped portrait photos into one slideshow video, then
 * opens it in the player. Tapping a background starts a background task that draws two sets of 20
 * orbit frames, one with each photo in the center. Its completion starts a step counter that runs
 * five FFmpeg jobs in turn, each job's completion callback starting the next one. The first four
 * jobs record their clip paths in a concat list file, the fifth joins them into the final file,
 * and the sixth step deletes temporary data and launches playback. While this runs, a processing
 * dialog may show a random selection of four promoted apps fetched from a server.
 */
package com.evmetix.love.video.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmetix.love.video.maker.adapter.CustomGridAdapter;
import com.evmetix.love.video.maker.beans.AppConstant;
import com.evmetix.love.video.maker.ffmpeg.FFmpegAsyncTask;
import com.evmetix.love.video.maker.ffmpeg.FFmpegCommandUtil;
import com.evmetix.love.video.maker.ffmpeg.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class SelectBackgroundActivity extends Activity implements FFmpegAsyncTask.OnFFmpegCompleteListener {

    /**
     * Raw resource copied out as the background clip; the grid click replaces it with the entry at
     * the same position in AppConstant.BACKGROUND_ARRAY.
     */
    private int                    mBackgroundClipId  = R.raw.love001;
    /**
     * Step number of the video pipeline, from 1 to 6; onFFmpegCompleted increments it before
     * running the next step.
     */
    private int                    mCounter           = 1;
    private FFmpegAsyncTask        ffmpegAsyncTask;
    private String                 bgVideoPath;
    private String                 outputVideoPath;
    /**
     * Arbitrary tag values passed to calculateFramesForRotation and saveRotationFrames to pick
     * which photo is centered and which frame folder is used; any value other than these two
     * behaves like MALE_CENTER.
     */
    private int                    FEMALE_CENTER      = 106;
    private int                    MALE_CENTER        = 105;
    String                         frontlink          = "http://apps.example/dialogbox.php";
    /**
     * Every entry parsed from the server response; getAdData appends to it on each call.
     */
    ArrayList<linkclass.AdData>    arrAdData          = new ArrayList<linkclass.AdData>();
    /**
     * Up to four entries drawn at random from arrAdData for display; it stays empty unless at
     * least four entries were fetched.
     */
    ArrayList<linkclass.AdData>    chosenAdData       = new ArrayList<linkclass.AdData>();
    protected ImageLoader          imageLoader        = ImageLoader.getInstance();
    GridView                       gridView;
    private Context                mContext;
    String                         responseText;
    private Dialog                 dialog;
    AnimationDrawable              frameAnimation;
    DisplayImageOptions            image_loader_options;
    RelativeLayout                 localRelativeLayout;
    /**
     * View holder reused by GridViewAdapter.getView; it is shared by all rows and only holds the
     * row being bound at the time.
     */
    RecordHolder                   recordHolder;
    /**
     * Indices already drawn by AdDataFetch, so that no entry is chosen twice.
     */
    ArrayList<Integer>             drawnIndices;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_background);
        
        // create ad
        AdView mAdView = (AdView) findViewById(R.id.adView1);
	    AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        dialog = new Dialog(this);
        
        gridView = (GridView) findViewById(R.id.gridvideo_books);
        // The grid shows the six bg_images drawables, and a tap at a position reads the clip with
        // the same index from AppConstant.BACKGROUND_ARRAY, so the two arrays must list
        // backgrounds in the same order.
        gridView.setAdapter(new CustomGridAdapter(SelectBackgroundActivity.this, bg_images));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mBackgroundClipId = AppConstant.BACKGROUND_ARRAY[position];
						try {
							// Each tap starts a new frame-rendering task, which on completion runs
							// generateSlideShowVideo with the current mCounter.
							new GenerateRotationFrameAsync().execute();
						} catch (Exception e) {
							e.toString();
						}
					}
				});
       
     }

    /**
     * FFmpegAsyncTask calls this after each job; advancing the counter before the call makes
     * generateSlideShowVideo run the next step, which chains all six steps together.
     */
    @Override public void onFFmpegCompleted(String message) {
        mCounter++;
        try {
            generateSlideShowVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders 20 PNG frames of the side photo orbiting the center photo and saves them as Frame_0
     * to Frame_19 under the folder chosen by the tag. The cropped photos are read from the app
     * folder, male in the center by default, swapped when FEMALE_CENTER is passed.
     */
    private void calculateFramesForRotation(int bigCirclePhoto) {

        String appFolderPath = Environment.getExternalStorageDirectory().toString() + File.separator + getString(R.string.app_name);
        String mainCenterImage = appFolderPath + File.separator + "CroppedImage-" + "male" + ".jpg";
        String sideImage = appFolderPath + File.separator + "CroppedImage-" + "female" + ".jpg";
        if (bigCirclePhoto == FEMALE_CENTER) {
            mainCenterImage = appFolderPath + File.separator + "CroppedImage-" + "female" + ".jpg";
            sideImage = appFolderPath + File.separator + "CroppedImage-" + "male" + ".jpg";
        }

        Bitmap centerBitmap = decodeFile(new File(mainCenterImage));
        Bitmap sideBitmap = decodeFile(new File(sideImage));

        float[] pos = null;
        float[] tan = null;
        if (centerBitmap != null && sideBitmap != null) {
            // Sizes on a 360x360 canvas: center 144 px, since (int)(360*0.4) is 144, and side 90
            // px, since (int)(360*0.25) is 90.
            int centerImageDim = (int) (360 * 0.4);
            int sideImageDim = (int) (360 * 0.25);
            centerBitmap = Bitmap.createScaledBitmap(centerBitmap, centerImageDim, centerImageDim, true);
            sideBitmap = Bitmap.createScaledBitmap(sideBitmap, sideImageDim, sideImageDim, true);
            pos = new float[2];
            tan = new float[2];
        } else {
            // Without both photos no frame is drawn; the step that reads the frames then fails.
            return;
        }

        // For each frame, the center photo is redrawn and the side photo is placed on a circle
        // around the canvas center.
        int totalFrames = 20;
        for (int i = 0; i < totalFrames; i++) {
            Bitmap frameBitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frameBitmap);
            canvas.drawBitmap(centerBitmap, (frameBitmap.getWidth() - centerBitmap.getWidth()) / 2, (frameBitmap.getHeight() - centerBitmap.getHeight()) / 2,
                            new Paint());
            Path rotation = new Path();
            // Orbit radius is half the center image plus half the side image plus a 10 px gap: 72
            // + 45 + 10 = 127, so the two photos never overlap.
            rotation.addCircle(frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, centerBitmap.getWidth() / 2 + sideBitmap.getWidth() / 2 + 10,
                            Path.Direction.CW);
            PathMeasure measure = new PathMeasure(rotation, false);
            // Frame i sits at distance length/20*i along the circle, 18 degrees per frame. With
            // radius 127 the length is about 798 px, so each step is about 40 px.
            measure.getPosTan(measure.getLength() / totalFrames * i, pos, tan);
            // pos is the point on the circle, so shifting by half the side image (45 px) centers
            // the side photo on that point rather than putting its corner there.
            canvas.translate(pos[0] - sideBitmap.getWidth() / 2, pos[1] - sideBitmap.getHeight() / 2);
            canvas.drawBitmap(sideBitmap, new Matrix(), new Paint());

            saveRotationFrames(frameBitmap, i, bigCirclePhoto);
        }
        centerBitmap.recycle();
        sideBitmap.recycle();
    }

    /**
     * Decodes an image, downsampled by a power of two so it is not far larger than needed; returns
     * null if the file is missing.
     */
    public Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 340;

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            // Doubles the scale while both halved sides stay at or above 340. For 1600x1200: at
            // scale 1 the halves are 800 and 600, so scale becomes 2; at scale 2 they are 400 and
            // 300, and 300 stops the loop. The image decodes at 800x600.
            while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();

            o2.inSampleSize = scale;
            // A new stream is opened because the bounds pass has already read the first one.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (IOException e) {
        }
        return b;
    }

    /**
     * Writes one frame as rotation/<folder>/Frame_<frameIndex>.png under the app folder. The index
     * makes the name, so a later run overwrites the frames from an earlier one.
     */
    private void saveRotationFrames(Bitmap bitmap, int frameIndex, int type) {
        String foldername = "male_center";
        if (type == MALE_CENTER) {
            foldername = "male_center";
        }

        if (type == FEMALE_CENTER) {
            foldername = "female_center";
        }

        String dirName = Environment.getExternalStorageDirectory().toString();
        android.util.Log.v("KM", "root = " + dirName);

        File dir = new File(dirName + "/" + getString(R.string.app_name) + File.separator + "rotation" + File.separator + foldername);
        // mkdirs creates the missing app, rotation and tag folders in one call, and is
        // harmless when they already exist.
        dir.mkdirs();

        File noMedia = new File(dir, ".nomedia");

        try {
            // A .nomedia file in the frame folder keeps these intermediate images out of media
            // scanning; createNewFile does nothing if it is already there.
            noMedia.createNewFile();
            File file = new File(dir, "Frame_" + frameIndex + ".png");
            if (file.exists())
                file.delete();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.toString();
        }

    }

    /**
     * Returns a fresh path LovePhotoVideos/TempVideos/<millis>.mp4 for one intermediate clip, or
     * null on failure. mkdir creates only the last level, so LovePhotoVideos must already exist;
     * saveBGVideos, which runs first in every step, creates it with mkdirs.
     */
    private String createIndividualVideoFilePath() {
        try {
            String commonDirname = Environment.getExternalStorageDirectory() + File.separator + "LovePhotoVideos";
            String dirName = "TempVideos";

            File dir = new File(commonDirname, dirName);
            if (!dir.exists()) {
                dir.mkdir();
                File noMedia = new File(dir, ".nomedia");

                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            }
            File file = new File(dir, System.currentTimeMillis() + ".mp4");
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the concat list for the first clip. Each line has the form file '<path>', which
     * FFmpeg's concat demuxer reads. A list left by an earlier run that did not finish is deleted
     * first, so it names none of that run's clips.
     */
    private void saveVideoFilePath(String path) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "LovePhotoVideos" + "/" + "inputFilesPath.txt");

            if (!file.exists() || file.delete()) {

                try {
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    PrintWriter pw = new PrintWriter(out);
                    pw.println("file" + " " + "'" + path + "'");
                    pw.flush();
                    pw.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                FileInputStream out = new FileInputStream(file);
                // BufferedReader required for readLine()
                BufferedReader br = new BufferedReader(new InputStreamReader(out));
                try {
                    // Only the first existing line is kept. For a file holding "file 'a.mp4'" and
                    // a new path b.mp4, the file is rewritten as "file 'a.mp4'" followed by "file
                    // 'b.mp4'", and any further lines are dropped.
                    String oldPath = br.readLine();
                    br.close();
                    String str = oldPath + "\n" + "file" + " " + "'" + path + "'";
                    FileOutputStream opt = new FileOutputStream(file);
                    PrintWriter pw = new PrintWriter(opt);
                    pw.append(str);
                    pw.flush();
                    pw.close();
                    opt.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.toString();

        }
    }

    /**
     * Appends one file '<path>' line to the concat list in append mode, with a leading newline so
     * it follows the previous entry. It returns false without writing when the file is not
     * writable, which includes a list file that does not exist yet.
     */
    public static boolean appendStringToFile(String outputPath) {
        boolean x = false;
        File file = new File(Environment.getExternalStorageDirectory(), "LovePhotoVideos" + "/" + "inputFilesPath.txt");
        if (file == null) {
            return false;
        }
        if (file.canWrite()) {
            try {

                String str = "\n" + "file" + " " + "'" + outputPath + "'";
                Writer writer = new BufferedWriter(new FileWriter(file, true), 1024);
                writer.write(str);
                writer.close();
                x = true;
            } catch (IOException e) {
            }
        }
        return x;
    }

    /**
     * Runs one step of the pipeline chosen by mCounter. Each step first writes the background clip
     * to disk, then builds an FFmpeg command whose output goes to outputVideoPath. Steps 1 to 4
     * produce intermediate clips, step 5 concatenates them, and step 6 finishes without running
     * FFmpeg.
     */
    private void generateSlideShowVideo() {
        try {
            FFmpegCommandUtil ffmpegCommandUtil = new FFmpegCommandUtil(this);

            saveBGVideos();

            String[] commandArray = null;
            switch (mCounter) {
            // Step 1, and any counter value without its own case, starts a new concat list through
            // saveVideoFilePath, while steps 2 to 5 add to it through appendStringToFile.
            default:
                outputVideoPath = createIndividualVideoFilePath();
                commandArray = ffmpegCommandUtil.moveImagesFromBothSide(bgVideoPath, outputVideoPath);
                saveVideoFilePath(outputVideoPath);
                break;
            case 2:
                outputVideoPath = createIndividualVideoFilePath();
                commandArray = ffmpegCommandUtil.animateDoubleFrameOnCenterOfScreen(bgVideoPath, outputVideoPath);
                appendStringToFile(outputVideoPath);
                break;
            case 3:
                outputVideoPath = createIndividualVideoFilePath();
                commandArray = ffmpegCommandUtil.animateSingleFrameOnCenterOfScreenMale(bgVideoPath, outputVideoPath);
                appendStringToFile(outputVideoPath);
                break;
            case 4:
                outputVideoPath = createIndividualVideoFilePath();
                commandArray = ffmpegCommandUtil.animateSingleFrameOnCenterOfScreenFemale(bgVideoPath, outputVideoPath);
                appendStringToFile(outputVideoPath);
                break;
            case 5:
                // The concat job reads the list of the four clips; its own output is not listed.
                outputVideoPath = createFinalOutputString();
                String inputPath = Environment.getExternalStorageDirectory() + "/LovePhotoVideos/inputFilesPath.txt";
                commandArray = ffmpegCommandUtil.concatFiles(inputPath, outputVideoPath);
                break;
            case 6:
                // Step 6 runs after the concat job, so outputVideoPath still holds the final file
                // that the player is given. The photo flags on CreateVideoActivity are cleared
                // before this activity finishes.
                CreateVideoActivity.isFemalePhotoAdded = false;
                CreateVideoActivity.isMalePhotoAdded = false;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Deletes the app folder holding the cropped photos and rotation frames; the clips
                // under LovePhotoVideos and the final video are not inside it.
                deleteTempFiles();
                Intent intentPlay = new Intent(SelectBackgroundActivity.this, VideoPlayerActivity.class);
                intentPlay.putExtra("videoPath", outputVideoPath);
                startActivity(intentPlay);
                finish();
                return;
            }
            // Step 6 returns before this point, so every step that reaches it has a command. This
            // activity is passed as the completion listener, and its onFFmpegCompleted starts the
            // next step.
            ffmpegAsyncTask = new FFmpegAsyncTask(this, this);
            ffmpegAsyncTask.setCommandStrings(commandArray);
            ffmpegAsyncTask.setFilePath(outputVideoPath);
            ffmpegAsyncTask.execute("sh");

        } catch (Exception e) {
            e.toString();
            onError();
        }
    }

    /**
     * Recursively deletes a file or folder tree, depth first, and returns false as soon as any
     * entry cannot be deleted, leaving the rest in place. Null input and paths that are neither
     * file nor folder return false.
     */
    public static boolean deleteDirectory(File file) {
        boolean bReturn = false;

        if (file == null)
            return bReturn;

        if (file.isFile()) {
            return file.delete();
        }
        // not file nor directory, do nothing
        else if (!file.isDirectory()) {
            return bReturn;
        }

        File[] list = file.listFiles();

        // dir is (empty) then delete and return
        if (list == null || list.length == 0) {
            // listFiles returns null when the folder cannot be listed, and an empty array for an
            // empty folder; either way the folder itself is deleted.
            return file.delete();
        }

        // delete all files and directories in dir
        for (File afile : list) {
            if (!deleteDirectory(afile)) {
                return bReturn;
            }
        }
        return file.delete();
    }

    /**
     * Removes the app folder under external storage: each child tree first, then the folder
     * itself.
     */
    private void deleteTempFiles() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name));
        File[] files = null;
        File file2 = new File(file + File.separator);
        if (file2.isDirectory()) {
            files = file2.listFiles();
        }
        for (int ij = 0; ij < files.length; ij++) {
            deleteDirectory(files[ij]);
        }
        if (file.exists()) {
            deleteDirectory(file);
        }
    }

    /**
     * Returns <millis>.mp4 inside MYLove_Videos, under the folder
     * FileUtils.getExtStoragePublicFolder gives for the pictures directory and "kingdoms", which
     * VideoListActivity lists.
     * Returns null if the .nomedia file cannot be created.
     */
    private String createFinalOutputString() {
        try {
            File dir = FileUtils.getExtStoragePublicFolder(Environment.DIRECTORY_PICTURES, "kingdoms");
            File externalDir = new File(dir.getAbsolutePath(), "MYLove_Videos");
            
            if (!externalDir.exists()) {
            	externalDir.mkdir();
                File noMedia = new File(externalDir, ".nomedia");

                if (!noMedia.exists()) {
                    noMedia.createNewFile();
                }
            }

            File file = new File(externalDir, System.currentTimeMillis() + ".mp4");

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums the duration of every frame in the progress animation, so frameAnimation must already
     * be set by VideoCreationProcessDialog.
     */
    public int getTotalDuration() {
        int iDuration = 0;
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            iDuration += frameAnimation.getDuration(i);
        }
        return iDuration;
    }

    /**
     * Thumbnails for the background grid, listed in the same order as the clips in
     * AppConstant.BACKGROUND_ARRAY.
     */
    int[] bg_images = { R.drawable.bg1, R.drawable.bg2,
                    R.drawable.bg3, R.drawable.bg4,
                    R.drawable.bg5, R.drawable.bg6 };

    /**
     * Copies the chosen raw clip to LovePhotoVideos/BGVideos/bg.mp4, overwriting it on every step,
     * and stores the path in bgVideoPath for the FFmpeg commands.
     */
    private void saveBGVideos() throws IOException {

        // External Storage
        File mediaStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "LovePhotoVideos"
                        + "/" + "BGVideos");
        if (!mediaStorage.isDirectory()) {
            // mkdirs also creates LovePhotoVideos, which createIndividualVideoFilePath needs as an
            // existing parent.
            mediaStorage.mkdirs();
        
            File noMedia = new File(mediaStorage, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        }

        try {
            InputStream inputStream = getResources().openRawResource(mBackgroundClipId);

            // The buffer is sized from available() and filled with a single read before being
            // written out whole.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            File file = new File(mediaStorage, "bg.mp4");
            FileOutputStream fos = new FileOutputStream(file);

            bgVideoPath = file.getAbsolutePath();
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches promoted apps off the UI thread, then shows them on it. It runs only after
     * VideoCreationProcessDialog has set mContext and localRelativeLayout, which showAd needs.
     */
    private class AdDataFetch extends AsyncTask<Void, Void, Void> {

        @Override protected Void doInBackground(Void... params) {

            getAdData();
            if (arrAdData.size() >= 4) {
                int ran = 0;

                Random rand = new Random();

                chosenAdData = new ArrayList<linkclass.AdData>(4);

                drawnIndices = new ArrayList<Integer>(4);
                int i = 0;
                // Draws random indices until four distinct ones are collected; a repeated index is
                // simply redrawn. With five entries and draws 2, 2, 4, 0, 1, the second 2 is
                // skipped and entries 2, 4, 0, 1 are chosen. At least four entries are needed or
                // the loop could never finish, which the size check guarantees.
                while (i < 4) {
                    ran = rand.nextInt(arrAdData.size());
                    if (drawnIndices.contains(ran)) {
                        continue;
                    } else {
                        drawnIndices.add(ran);
                        chosenAdData.add(arrAdData.get(ran));
                        i++;
                    }
                }
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing is shown when fewer than four entries were fetched, because chosenAdData is
            // then still the empty list created with the field.
            if (chosenAdData.size() > 0) {
                showAd(chosenAdData);
            }

        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * A failed step ends the pipeline, so the processing dialog is closed.
     */
    @Override public void onError() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reports true only when there is an active network that is connected, or connecting, and also
     * available and connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Inflates the promoted-app grid into the dialog's localRelativeLayout and makes that layout
     * visible. The gridView field now points to the ad grid instead of the background grid.
     */
    private void showAd(final ArrayList<linkclass.AdData> data) {

        if (data.size() > 0) {

            localRelativeLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.frontlink_layout, null);
            localRelativeLayout.addView(addView);
            gridView = (GridView) addView.findViewById(R.id.gridView1);
            GridViewAdapter adapter = new GridViewAdapter(mContext, R.layout.frontlink_listitem, data);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The package name is passed as the store id for the chosen entry.
                    gotoAppStore(data.get(position).getApp_name(), data.get(position).getPackage_name());
                }
            });
        }
    }

    /**
     * Asks for confirmation and then opens the store page for the package id. The market: scheme
     * is tried first; if no activity handles it, the web store address is opened instead.
     */
    private void gotoAppStore(String appname, final String packageName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(appname);
        alert.setCancelable(false);
        alert.setMessage("Are you sure you want to open " + appname + " in Play Store?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + packageName)));
                                }
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Posts the app's package name as the form field packagename and parses the reply into
     * arrAdData. The expected reply is a JSON object whose "data" array holds objects with
     * app_name, package_name and app_icon.
     */
    @SuppressLint("NewApi")
    private void getAdData() {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Allows network calls on whichever thread runs this; the thread policy is relaxed for the
        // current thread only.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpPost httpPost = new HttpPost(frontlink);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = null;
            try {

                response = httpClient.execute(httpPost);

                HttpEntity entity = response.getEntity();

                // responseText is a field, so if the request fails it keeps its earlier value; on
                // the first call that value is null and the method returns before parsing.
                responseText = EntityUtils.toString(entity);

            } catch (Exception e) {
                e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            // no response received, nothing to parse
            if (responseText == null) {
                return;
            }

            Log.i("Response : ", responseText);
            JSONObject jsonObj = new JSONObject(responseText);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            // A missing key throws JSONException, which ends the loop silently, while entries
            // parsed before it stay in arrAdData.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String appname = jsonObject.getString("app_name");
                String packagename = jsonObject.getString("package_name");
                String appicon = jsonObject.getString("app_icon");

                linkclass.AdData objAdData = new linkclass.AdData();
                objAdData.setApp_name(appname);
                objAdData.setPackage_name(packagename);
                objAdData.setApp_icon(appicon);

                arrAdData.add(objAdData);
                linkclass.AdData.setArrAdData(arrAdData);
            }

        } catch (JSONException | IOException e) {

        }
    }

    /**
     * Runs the frame rendering off the UI thread, with the processing dialog shown before it
     * starts and the first pipeline step started after it ends.
     */
    class GenerateRotationFrameAsync extends AsyncTask<Void, Void, Void> {

    	@Override protected void onPreExecute() {
            super.onPreExecute();
            VideoCreationProcessDialog();
        }
    	
        @Override protected Void doInBackground(Void... params) {
            // Both frame sets are written before any FFmpeg step runs, so the commands can read
            // the male_center and female_center folders.
            calculateFramesForRotation(MALE_CENTER);
            calculateFramesForRotation(FEMALE_CENTER);
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Starts at the current mCounter, which is 1 for the first tap.
                generateSlideShowVideo();
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * Configures and shows the non-cancelable processing dialog, starts its frame animation, and
     * sets up image loading. It then fetches ads when the device is online.
     */
    private void VideoCreationProcessDialog(){
    	// requestWindowFeature must be called before setContentView, or the dialog throws.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	dialog.setContentView(R.layout.layout_dialog_processing);
    	dialog.setCancelable(false);
    	dialog.show();
    	localRelativeLayout =(RelativeLayout)dialog.findViewById(R.id.staticlink_lay);
    	ImageView progressView = (ImageView) dialog.findViewById(R.id.progress_circular);
        progressView.setImageResource(R.anim.process_anim);
    	frameAnimation = (AnimationDrawable) progressView.getDrawable();
        frameAnimation.start(); 
    	
    	 // mContext and the ImageLoader initialization are needed by showAd, gotoAppStore and
    	 // GridViewAdapter, all of which run after AdDataFetch finishes.
    	 mContext = this;
         imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
          DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
 		 builder.showImageOnLoading(R.drawable.exit_sample_loading).showImageForEmptyUri(R.drawable.exit_sample_loading).showImageOnFail(R.drawable.exit_sample_loading)
 		 .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
 		 image_loader_options =  builder.build();
         	
     	
         if (isOnline()) {
	             
	             new AdDataFetch().execute();
	         } 
    }

    /**
     * Binds each promoted app to a row showing its icon, loaded asynchronously by ImageLoader from
     * the app_icon value, and its name.
     */
    private class GridViewAdapter extends ArrayAdapter<linkclass.AdData> {
        ArrayList<linkclass.AdData> data = new ArrayList<linkclass.AdData>();
        int layoutResourceId;
        Context context;

        public GridViewAdapter(Context context, int layoutResourceId, ArrayList<linkclass.AdData> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // New rows are inflated once and tagged with their holder; recycled rows reuse the
            // tagged holder, so findViewById is not repeated when scrolling.
            if (row == null) {
                row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
                recordHolder = new RecordHolder();
                recordHolder.appIcon = (ImageView) row.findViewById(R.id.appicon);
                recordHolder.appName = (TextView) row.findViewById(R.id.appname);
                row.setTag(recordHolder);
            } else {
                recordHolder = (RecordHolder) row.getTag();
            }
            linkclass.AdData item = data.get(position);
            imageLoader.displayImage(item.getApp_icon(), recordHolder.appIcon, image_loader_options);
            recordHolder.appName.setText(item.getApp_name());
            return row;
        }
    }

    /**
     * Holds one grid row's views, stored as the row's tag so recycled rows skip the lookup.
     */
    static class RecordHolder {
        ImageView appIcon;
        TextView appName;
    }
}
