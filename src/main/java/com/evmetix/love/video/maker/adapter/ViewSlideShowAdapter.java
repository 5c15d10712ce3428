/*
 * Lists saved videos by file name, showing each row's creation time decoded from the name and a
 * thumbnail read from the video file. Each name must be a bare file name inside
 * kingdoms/MYLove_Videos under the public Pictures directory and must begin with a millisecond
 * timestamp before its extension. Every getView call inflates a fresh row and decodes its
 * thumbnail on the calling thread, with no view reuse.
 */
package com.evmetix.love.video.maker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetix.love.video.maker.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class ViewSlideShowAdapter extends BaseAdapter {

    Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mVideoList;

    public ViewSlideShowAdapter(Context context, ArrayList<String> videoList) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVideoList = videoList;
    }

    /**
     * Returns null when the file does not exist.
     */
    public static Bitmap getVideoFrame(File file) {
        Bitmap bitmap = null;
        if (file.exists()) {
            if (Build.VERSION.SDK_INT > 8) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                // The time is given in microseconds, so 10 * 1000 * 1000 asks for the sync frame
                // at or after the ten-second mark.
                bitmap = mediaMetadataRetriever.getFrameAtTime(
                        10 * 1000 * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                // The retriever holds native resources and is released right after the frame is
                // taken.
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                }
                if (bitmap == null) {
                    ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                }
            }
            bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }

        return bitmap;
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return mVideoList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View itemView = mInflater.inflate(R.layout.adapter_view_animation, null);
        TextView textView = (TextView) itemView
                .findViewById(R.id.textView_filename);
        SimpleDateFormat formatter;
        Date date;
        // For example, "1500000000000.mp4" gives the prefix before the last dot, "1500000000000",
        // which is parsed as milliseconds.
        String fileName = mVideoList.get(position);
        Long millis = 0L;
        try {
            // File names are the creation time in milliseconds
            millis = Long.parseLong(fileName.substring(0, fileName.lastIndexOf('.')));

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            date = cal.getTime();
            // The pattern gives the abbreviated month, the day, 12-hour time and an AM/PM marker
            // in the default locale.
            formatter = new SimpleDateFormat("MMM dd hh:mm aaa");
            textView.setText(formatter.format(date));

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView1);
            File videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/kingdoms/MYLove_Videos/" + mVideoList.get(position));

            Bitmap thumbnail = getVideoFrame(videoFile);
            imageView.setImageBitmap(thumbnail);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return itemView;
    }

}
