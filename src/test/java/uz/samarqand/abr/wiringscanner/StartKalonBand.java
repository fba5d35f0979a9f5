/*
 * A single test that launches KalonBand, renders its decor view into an ARGB_8888 bitmap using
 * native graphics, and saves that bitmap as a PNG file.
 */
package uz.samarqand.abr.wiringscanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (mvn -B test -Dtest=StartKalonBand): the manifest's launcher
 * intent opens KalonBand, which lays out with its drawer opened; the window is written to
 * target/kalonband.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKalonBand extends LaunchedApp {

    @Test
    public void start() throws Exception {
        launch();
        View window = app.getWindow().getDecorView();
        // The bitmap takes the window size that launch's layout produced.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/kalonband.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/kalonband.png");
    }
}
