/*
 * Runs the app's launcher activity under Robolectric with native graphics, against the local
 * content server. It advances the main looper while real time passes, then renders the window's
 * decor view into a PNG file. The server is started once for the class and stopped at the end of
 * the single test.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.ContentServer;

/**
 * The start (README): the app under Robolectric, its host here, with the content-server stand-in running. It creates
 * the application and the launcher screen, lets the looper run, and writes a picture of the screen to
 * target/start-screen.png. It is not part of the test run (surefire leaves it out unless named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** Up before the application is created, so the app start's requests reach it. */
    @BeforeClass
    public static void serve() {
        ContentServer.start();
    }

    @Test
    public void start() throws Exception {
        // Frames come as the clock moves: the home screen's pulsing ads restart each other and never let it idle.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start and resume; with the choreographer paused, frames come only
        // as idleFor moves the clock.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 150 rounds of 20 ms make three seconds, both of real time, so the server's threads can
        // answer, and of looper time, so posted work and frames can run.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View root = activity.getWindow().getDecorView();
        // The width and height come from the layout that setup performed; zero would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The build.dir system property chooses the folder; otherwise it is "target" relative to
        // the working directory.
        File out = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen written to " + out.getAbsolutePath());
        ContentServer.stop();
    }
}
