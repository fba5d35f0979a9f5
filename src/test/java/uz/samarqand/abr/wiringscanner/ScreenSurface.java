/*
 * Robolectric shadow for SurfaceView. getHolder returns the same Holder for each view, so the
 * app's callbacks and the test's checks meet there. The draw code locks a fresh Frame, draws on it
 * and posts it. Posting stores the frame in posted, which test threads poll, so the field is
 * volatile. Frame records each rectangle's height and each text instead of drawing pixels, and
 * reports the same fixed size as getSurfaceFrame.
 */
package uz.samarqand.abr.wiringscanner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the screen's surface, which Robolectric's holder does not give: a 300 x 390 frame
 * whose last posted canvas keeps the bars and texts drawn on it.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder extends FakeSurfaceHolder {
        volatile Frame posted = new Frame();

        @Override
        public Canvas lockCanvas() {
            // A new Frame on every lock means a posted frame is never drawn on again.
            return new Frame();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The cast assumes every posted canvas came from lockCanvas.
            posted = (Frame) canvas;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 300, 390);
        }

        void destroy() {
            // Calls surfaceDestroyed on every callback the holder has collected, as the system
            // does when a surface goes away.
            for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceDestroyed(this);
        }
    }

    public static class Frame extends Canvas {
        final List<Float> bars = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public int getWidth() {
            return 300;
        }

        @Override
        public int getHeight() {
            return 390;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only the height is kept; position, width and paint are dropped.
            bars.add(bottom - top);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }
}
