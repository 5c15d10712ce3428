package com.evmetix.love.video.maker.ffmpeg;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Returns the folder named folder inside the public external folder of the given type, made
     * with its parents when it is missing.
     */
    public static File getExtStoragePublicFolder(String type, String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
