/*
 * Holds the running Application in a static field so any code can reach it through getInstance,
 * and on startup puts an ffmpeg binary from the raw resources into the cache directory. onCreate
 * stores the instance before the install, so getInstance works from then on.
 */
package com.evmetix.love.video.maker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import com.evmetix.love.video.maker.ffmpeg.VideoUtil;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class ApplicationController extends Application {
	private static ApplicationController applicationController = null;
	static String TAG="Error";
	/**
	 * getInstance throws IllegalStateException here if it is called before onCreate has run.
	 */
	private static void checkInstance() {
		if (applicationController == null)
			throw new IllegalStateException("Application not yet created !");
	}
	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}
	private void installFfmpeg()
	{
		File ffmpegFile = new File(getCacheDir(), "ffmpeg");
			 try
		     {
		        Log.d(TAG, "ffmpeg install path: "+ffmpegFile);
		        // An existing file is taken as already installed, so the copy runs only on a start
		        // that finds none.
		        if (!ffmpegFile.exists()) {		        		
		            try
		            {
		                ffmpegFile.createNewFile();
		            }
		            catch (IOException e)
		            {
		            	Log.e(TAG, "Failed to create new file!", e);
		            }
		            VideoUtil.installBinaryFromRaw(this, R.raw.ffmpeg, ffmpegFile);
		        } else{
		        	Log.d(TAG, "It was installed");
		        }
		        // The file is marked executable on every start, whether it was copied now or
		        // earlier.
		        ffmpegFile.setExecutable(true);
		     }
		     catch (Exception ex)
		     {
		         Log.e(TAG, "Failed to install ffmpeg!", ex);
		         // A file left by a failed copy would count as installed on every later start.
		         ffmpegFile.delete();
		     }
	}
	@Override
	public void onCreate() {
		super.onCreate();
		applicationController = this;
		installFfmpeg();
	}
}
