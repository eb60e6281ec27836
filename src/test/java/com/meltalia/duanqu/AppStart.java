package com.meltalia.duanqu;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltalia.duanqu.view.MyScrollLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README "Start"; not run by the test suite): stubs/server on a free loopback port with
 * the app's server setting pointed at it (JobTest), the manifest's launcher activity started as
 * the launcher would, each activity it starts followed into the main tabs, the intro swiped
 * through as a user would, and a screenshot of each screen saved under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTest {

    @Test
    public void start() throws IOException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = open(classOf(launch), launch);
        for (int n = 1; ; n++) {
            settle();
            save(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
            if (screen instanceof MainTabActivity) {
                return;
            }
            if (screen instanceof SwitchViewDemoActivity) {
                MyScrollLayout pages = screen.findViewById(R.id.ScrollLayout);
                for (int i = 0; i < pages.getChildCount(); i++) {
                    StartJobsTest.swipeLeft(pages);
                }
            }
            screen = follow(screen);
        }
    }

    /** Lets the screen's first loads from the server arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > end);
    }

    private static void save(Activity screen, File file) throws IOException {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
