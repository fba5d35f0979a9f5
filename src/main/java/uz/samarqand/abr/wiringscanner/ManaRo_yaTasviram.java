/*
 * A surface view that shows a live reading as a gray circle and a row of green vertical bars,
 * drawn by a background thread. onReading only stores the latest value and its scale. The thread
 * picks these up every 20 ms and turns the reading into a pixel position, a share of the surface
 * height. It averages that position with the previous frame's, then draws one full-height bar per
 * whole surface height and one shorter bar for the remainder. The surface callbacks decide when
 * that thread runs.
 */
package uz.samarqand.abr.wiringscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ManaRo_yaTasviram extends SurfaceView implements SurfaceHolder.Callback{

    private String wireHint;
    private String startHint;
    private DrawThread drawThread;
    private SurfaceHolder holder;
    private SampleBuffer samples;
    /**
     * Raw value from the last onReading call. It starts at -1000, so until a real reading arrives
     * the position stays below zero and neither bars nor the start hint are drawn.
     */
    private double reading;
    private double scale;
    private double canvasHeight;
    private boolean firstFrame = true;
    /**
     * Pixel height drawn in the current frame. The start-hint check needs it to be exactly 0.
     */
    private double smoothedPosition;
    private boolean firstTime = true;

    public ManaRo_yaTasviram(Context context, AttributeSet atts) {
        super(context, atts);
        holder = getHolder();
        holder.addCallback(this);
        reading = -1000;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                               int height) {
        DebugLog.logCode(6767);
        // Every surface change stops the previous thread and starts a new one, which
        // surfaceDestroyed stops.
        if (drawThread != null) drawThread.stopDrawing();
        drawThread = new DrawThread(holder);
        drawThread.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        setWillNotDraw(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.logCode(7676);
        // This only clears the thread's flag and does not wait for the thread to finish its frame.
        drawThread.stopDrawing();
        drawThread = null;
    }

    /**
     * scale is the reading that fills one full surface height. The first call also posts a
     * background change to the UI thread, because views may only be changed there.
     * Color.alpha(255) yields 0, so the background becomes fully transparent.
     */
    public void onReading(double val, double scale) {
        if (firstTime) {
            DebugLog.log("firstTime = false;");
            firstTime = false;
            post(new Runnable() {
                public void run() {
                    setBackgroundColor(Color.alpha(255));
                }
            });
        }

        this.scale = scale;
        this.reading = val;
    }

    /**
     * If no new reading arrives, the drawn position falls to exactly 0 within two frames, which
     * brings back the start hint.
     */
    public void reset() {
        smoothedPosition = 0;
        reading = 0;
    }

    private class DrawThread extends Thread {

        private Canvas canvas;
        private SurfaceHolder holder;
        private volatile boolean running = true;
        /**
         * Runs on the thread that calls surfaceChanged. Each new draw thread replaces the outer
         * samples buffer, which it then uses as its drawing lock.
         */
        public DrawThread(SurfaceHolder holder) {
            startHint = "  Draw to right to start";
            wireHint = "(Hold phone across or along the wire)";
            this.holder = holder;
            samples = new SampleBuffer(500);
        }

        public void run() {
            Paint line = new Paint();
            Paint text = new Paint();
            Paint textgray = new Paint();
            // Text sizes are in pixels. Green is used for the bars and hint, dark gray for the
            // units label.
            text.setTextSize(70);
            textgray.setTextSize(70);
            textgray.setColor(Color.DKGRAY);
            text.setColor(Color.GREEN);

            int width;
            int height;

            /*height of canvas*/
            canvasHeight = holder.getSurfaceFrame().height();
            /*share of canvas covered*/
            double position = canvasHeight * reading / scale;
            // The position computed before the loop acts as the previous frame for the first drawn
            // frame.
            smoothedPosition = position;
            DebugLog.log("peshangiOg_ush=" + smoothedPosition);
            if (firstFrame) {
                firstFrame = false;
                smoothedPosition = position;
            }

            try {
                while (running) {
                    DebugLog.pause(20);
                    // Each frame first takes the previous frame's position, then averages it with
                    // the new one, so smoothing spans two frames. For example, a previous 400 px
                    // and a new 600 px draw 500 px.
                    smoothedPosition = position;

                    /*share of canvas covered*/
                    position = canvasHeight * reading / scale;

                    // lockCanvas returns null while the surface is not ready, and that frame is
                    // then skipped.
                    synchronized (samples) {
                        canvas = holder.lockCanvas();
                        if (canvas != null) {
                            width = canvas.getWidth();
                            height = canvas.getHeight();
                            // The radius is a quarter of the larger side, for example 480 on a
                            // 1080 by 1920 surface.
                            int radius = height < width ? width / 4 : height / 4;

                            if (canvas == null)
                                return;

                            canvas.drawColor(Color.BLACK);
                            double coeff = 1f;
                            smoothedPosition = (position
                                    + coeff * smoothedPosition) / (1f + coeff);
                            if (smoothedPosition > 0) {

                                // Sets the circle's gray level. A reading equal to scale gives
                                // 127, twice the scale gives 255, and anything larger is held at
                                // 255.
                                int intensity = (int) (127.5 * reading / scale);
                                if (intensity > 255)
                                    intensity = 255;
                                line.setARGB(255, intensity, intensity, intensity);
                                canvas.drawCircle(width / 2, height / 2, radius, line);
                                // Example: a surface height of 1000 and a position of 2300 give
                                // cells 2 and remain 300, so count is 3. On width 1080, realwidth
                                // is 108 and gap is 38, leaving space 604 and firstGap 302 + 54 =
                                // 356. The bars start at x 356, 502 and 648, and the last one is
                                // 300 px tall.
                                int cells = (int) (smoothedPosition / canvasHeight);
                                int remain = (int) (smoothedPosition % canvasHeight);
                                int count = cells + (remain > 0 ? 1 : 0);
                                /*width of single cell*/
                                int realwidth = width  / 10;
                                /*width of gap between cells*/
                                int gap = width  / 28;
                                /*check if more cells can be drawn*/
                                int space = width - (realwidth * count + gap * (count + 1));
                                int firstGap;

                                // When the bars do not fit, drawing starts at the left edge and
                                // later bars extend past the right edge.
                                if (space > 0)
                                    /*make them centered*/
                                    firstGap = space / 2 + realwidth / 2;
                                else
                                    /*start from left*/
                                    firstGap = 0;

                                /*draw filled cells*/
                                int cell = 0;
                                // With only a partial bar, cell stays 0 and that bar is drawn
                                // first.
                                for (; cell < cells; cell++) {
                                    // Full bars span the whole surface height. The partial bar
                                    // below also hangs from the top edge.
                                    canvas.drawRect(firstGap + (realwidth + gap)
                                                    * cell, 0, firstGap + (realwidth + gap)
                                                    * cell + realwidth, (float) canvasHeight,
                                            text);
                                }

                                /*draw uppermost cell with specific height*/
                                canvas.drawRect(firstGap + (realwidth + gap)
                                        * cell, 0, firstGap + (realwidth + gap)
                                        * cell + realwidth, remain, text);

                                // The label shows the smoothed pixel position truncated to an int.
                                canvas.drawText("units " + (int) smoothedPosition, 60, 50,
                                        textgray);
                            }

                            // The hint appears only at exactly 0. It is vertically centered and
                            // starts one radius left of the center.
                            if (smoothedPosition == 0) {
                                canvas.drawText(startHint, 0, startHint.length(),
                                        width / 2 - radius, height / 2, text);

                            }
                            holder.unlockCanvasAndPost(canvas);
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception ends the thread. The finally block clears the shared buffer
                // whichever way the loop ends.
                DebugLog.logCode(678);
                e.printStackTrace();
            } finally {
                DebugLog.logCode(789);
                samples.clear();
            }

        }

        /**
         * The loop notices the flag only after finishing its current pause and frame.
         */
        private void stopDrawing() {
            running = false;
        }

    }

}
