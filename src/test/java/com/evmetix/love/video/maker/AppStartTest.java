/*
 * Under Robolectric, which creates and starts the application before each test, checks that
 * ApplicationController is the object getInstance returns and that its start leaves an executable
 * ffmpeg file in the cache folder that answers -version. A later start must keep an existing
 * file's bytes and only set its execute bit.
 */
package com.evmetix.love.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInstallsAnExecutableFfmpegThatRuns() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationController.getInstance());
        File ffmpeg = new File(app.getCacheDir(), "ffmpeg");
        assertTrue(ffmpeg.canExecute());

        // Merging stderr into stdout lets one read take all the output; the run must exit with 0
        // and print the version banner first.
        Process process = new ProcessBuilder(ffmpeg.getAbsolutePath(), "-version").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        assertTrue(output, output.startsWith("ffmpeg version"));
    }

    @Test
    public void aNextStartKeepsTheInstalledFileAndMakesItExecutable() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        File ffmpeg = new File(app.getCacheDir(), "ffmpeg");
        // A short script is written and then made non-executable, so the second onCreate shows
        // whether it rewrites the file or only fixes its mode.
        Files.write(ffmpeg.toPath(), "#!/bin/sh\n".getBytes(StandardCharsets.UTF_8));
        ffmpeg.setExecutable(false);

        app.onCreate();

        assertEquals("#!/bin/sh\n", new String(Files.readAllBytes(ffmpeg.toPath()), StandardCharsets.UTF_8));
        assertTrue(ffmpeg.canExecute());
    }
}
