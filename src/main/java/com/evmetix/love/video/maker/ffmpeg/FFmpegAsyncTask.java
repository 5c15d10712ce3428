/*
 * Runs a prepared command line as a child process on the AsyncTask background thread and reports
 * the outcome to a listener on the UI thread. Callers must call setCommandStrings before execute,
 * because doInBackground builds the process from that field rather than from the execute
 * arguments. setFilePath sets the path handed back on success. doInBackground reduces every
 * outcome to 0 or 1, and onPostExecute turns 0 into onFFmpegCompleted and 1 into onError.
 */
package com.evmetix.love.video.maker.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("NewApi")
public class FFmpegAsyncTask extends AsyncTask<String, Integer, Long> {

    /**
     * Full argument vector with the executable path first, such as an array from
     * FFmpegCommandUtil; it must be set before execute.
     */
    private String[] commandStrings;

    private OnFFmpegCompleteListener listener;
    /**
     * Passed unchanged to onFFmpegCompleted, so the listener gets an empty string unless
     * setFilePath ran first.
     */
    private String filePath = "";

    AnimationDrawable frameAnimation;

    public FFmpegAsyncTask(Context context, OnFFmpegCompleteListener listener) {

        this.listener = listener;
    }


    @Override
    protected Long doInBackground(final String... strings) {
        // Start process to execute the FFmpeg command
        ProcessBuilder builder = new ProcessBuilder(commandStrings);
        // ffmpeg writes its log to stderr, so merging the two streams lets the one reader below
        // drain everything and keeps the child from blocking on a full pipe.
        builder.redirectErrorStream(true);
        try {
            // A missing or non-executable binary throws IOException here, which ends in result 1.
            Process ffmpeg = builder.start();


            InputStream stdout = ffmpeg.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stdout));

            StringBuilder output = new StringBuilder();
            String line;
            // Reading to end of stream blocks until ffmpeg closes its output. Success (0) means
            // that ffmpeg then exited with code zero.
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }
            reader.close();

            return Long.valueOf(ffmpeg.waitFor() == 0 ? 0 : 1);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // 1 signals failure to onPostExecute
            return Long.valueOf(1);
        }


    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Adds up the per-frame display times of frameAnimation, which AnimationDrawable gives in
     * milliseconds; frameAnimation must be assigned before this is called.
     */
    public int getTotalDuration() {

        int length = 0;
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {

            length += frameAnimation.getDuration(i);
        }
        return length;
    }

    @Override
    protected void onPostExecute(Long result) {


        if (result == 0)
        listener.onFFmpegCompleted(filePath);
        if (result == 1)
            listener.onError();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

    }



    public void setCommandStrings(String[] params) {
        commandStrings = params;
    }

    public void setFilePath(String filePath) {

        this.filePath = filePath;
    }

    public static interface OnFFmpegCompleteListener {
        public void onFFmpegCompleted(String data);
        public void onError();
    }
}
