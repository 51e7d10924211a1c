/*
 * Starts the app once and saves a picture of it; it asserts nothing. It sets the shop clock from
 * the shop.clock system property and launches the main screen. It then waits up to 30 s for either
 * the day or the night recommendation grid to get rows, idles 3 s more and draws the window's
 * decor view into a bitmap, which it writes as a PNG to target/main-screen.png.
 */
package com.taobao.mid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server, then the launcher's intent on a 1280x800
 * landscape tablet, and a picture of the main screen once it has loaded. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver.shop(System.getProperty("shop.clock"));
        MainActivity activity = AppDriver.launch().get();
        GridView day = activity.findViewById(R.id.scrollrecomitem_gridview);
        GridView night = activity.findViewById(R.id.night_scrollrecomitem_gridview);
        // Which grid fills depends on the clock given, so either one is accepted.
        AppDriver.idleUntil(() -> day.getCount() > 0 || night.getCount() > 0, 30000);
        AppDriver.idle(3000);

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file);
    }
}
