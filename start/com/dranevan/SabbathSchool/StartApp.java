package com.dranevan.SabbathSchool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import updateserver.QuarterZip;
import updateserver.UpdateServer;

/**
 * Starts the app as its users do: a new install, opened from the launcher, with the update server
 * stand-in holding the sample quarter for this week. It follows the app's restart after the
 * download, prints what the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File served = Files.createTempDirectory("updates").toFile();
        QuarterZip.sample(new File(System.getProperty("stubs.dir"), "sample"), served);
        UpdateServer server = new UpdateServer(served, 0);
        System.setProperty("updates.url", server.getUrl());
        System.out.println("Update server stand-in at " + server.getUrl() + " serving " + served);

        TestApp.start(TestApp.launcherIntent());
        Activity[] shown = new Activity[1];
        TestApp.waitFor("a lesson page", () -> {
            shown[0] = TestApp.shown();
            View page = TestApp.currentPage(shown[0]);
            return page != null && page.findViewById(R.id.checking) == null && !TestApp.texts(page).isEmpty();
        });

        View screen = shown[0].getWindow().getDecorView();
        System.out.println("=== The screen shows:");
        for (String text : TestApp.texts(TestApp.currentPage(shown[0]))) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
