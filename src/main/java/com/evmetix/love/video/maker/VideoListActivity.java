/*
 * Lists saved videos in a grid, taken from a fixed folder under the public Pictures directory and
 * sorted oldest first by modification time. When the folder is missing or empty, only a no-videos
 * message shows. Tapping a cell opens VideoPlayerActivity with the file's path in the "videoPath"
 * extra. On back, the preloaded interstitial is shown, and closing it finishes the activity; if it
 * has not loaded, back finishes at once.
 */
package com.evmetix.love.video.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evmetix.love.video.maker.adapter.ViewSlideShowAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("NewApi")
public class VideoListActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "KM";

    GridView mVideoGrid;
    TextView mTextViewNoVideoMSG;
    private InterstitialAd interstitialAd;

    ViewSlideShowAdapter adapter;

    ArrayList<String> videoList;
    /**
     * getFromSdcard appends here without clearing, so calling it twice would list each file twice.
     */
    ArrayList<String> fileNames = new ArrayList<String>();

    File[] listFile;
    File videoFolder;

    public ArrayList<String> getFromSdcard() {

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/kingdoms/MYLove_Videos");

        if (file.isDirectory()) {

            listFile = file.listFiles();

            // Orders by lastModified ascending. Files stamped 100 and 50 sort as 50, then 100, so
            // the oldest comes first.
            Arrays.sort(listFile, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {

                    return Long.valueOf(((File) o1).lastModified()).compareTo(((File) o2).lastModified());
                }
            });
        }

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                // Skips the .nomedia marker, matched case-insensitively, so it never shows as a
                // video.
                if (!listFile[i].getName().equalsIgnoreCase(".nomedia")) {
                    fileNames.add(listFile[i].getName());
                }
            }
        }

        return fileNames;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_view_animated_video);
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial1));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            // Since closing the ad finishes the activity, back leaves the screen whether or not
            // the ad was shown.
            public void onAdClosed() {
                VideoListActivity.this.finish();
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());

        mVideoGrid = (GridView) findViewById(R.id.gridview_books);
        mTextViewNoVideoMSG = (TextView) findViewById(R.id.textViewNoVideoMSG);

        // Must match the path read in getFromSdcard, because onItemClick joins file names onto
        // this folder.
        videoFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/kingdoms/MYLove_Videos");

        videoList = getFromSdcard();

        if (videoList != null && videoList.size() > 0) {

            mTextViewNoVideoMSG.setVisibility(View.GONE);

            adapter = new ViewSlideShowAdapter(this, videoList);

            mVideoGrid.setAdapter(adapter);
            mVideoGrid.setOnItemClickListener(this);

        } else {

            mTextViewNoVideoMSG.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String fileName = videoList.get(position);

        // The string has no scheme, so the extra carries a plain file path.
        Uri videoUri = Uri.parse(videoFolder + "/" + fileName);
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("videoPath", videoUri.toString());
        startActivity(intent);

    }

    public void onBackPressed() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }
}
