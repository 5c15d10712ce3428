/*
 * Copies a raw resource into a file through one static method, 8 KB per read; any failed open,
 * read or write reaches the caller as an IOException.
 */
package com.evmetix.love.video.maker.ffmpeg;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoUtil {

    /**
     * Copies the bytes of the raw resource into the file, replacing what it held.
     */
    public static void installBinaryFromRaw(Context context, int resId, File file) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Writing only count bytes keeps a short last read from adding stale bytes left in
                // the buffer.
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
