/*
 * Brings up the app's servers through Harness, launches the launcher, follows it to whichever
 * activity ends up in front, prints that activity's class and its on-screen texts, then renders
 * its window into a PNG.
 */
package com.brameno.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: brings up the stand-in servers, launches the launcher as Android would, prints the
 * texts on screen and writes target/screenshot.png. Run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Harness.servers();
        Activity activity = Harness.launch();
        // The condition never holds, so this waits out the full 3000 ms before follow picks up the
        // activity the launcher moved to.
        Harness.waitFor(() -> false, 3000);
        activity = Harness.follow(activity);
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        for (String text : Harness.texts(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
