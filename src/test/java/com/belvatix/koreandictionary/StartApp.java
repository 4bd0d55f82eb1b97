/*
 * Boots the app, moves to the tab named by the tab property or stays on the current one, prints
 * the window's texts and draws the window into a PNG. The NATIVE graphics mode makes draw produce
 * real pixels.
 */
package com.belvatix.koreandictionary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (not a test): mvn -q test -Dtest=StartApp [-Dtab=TAG], the current tab (search)
 * without one. Prints the texts of the main screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        RootActivity root = Host.start();
        String tag = System.getProperty("tab");
        // An empty property, as from -Dtab= with no value, also falls back to the current tab.
        Host.tab(root, tag != null && !tag.isEmpty() ? tag : root.getTabHost().getCurrentTabTag());
        View screen = root.getWindow().getDecorView();
        System.out.println(Host.texts(screen));
        // The bitmap takes the decor view's size, so the window must already be laid out;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
