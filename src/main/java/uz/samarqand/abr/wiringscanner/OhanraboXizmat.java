/*
 * A bound service that samples the magnetometer at the fastest rate and scores how much the field
 * vector varies from one reading to the next. onBind starts a worker that waits for setActivity,
 * then plays a tone and registers the sensor. The first four sensor events only time the gap
 * between events, and that gap picks the batch size. Later events fill a float array with x, y, z
 * triples, and each full array goes to a new SampleAnalyzer thread, which reports the score to the
 * activity. onUnbind unregisters the sensor, plays a tone and stops the service.
 */
package uz.samarqand.abr.wiringscanner;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

public class OhanraboXizmat extends Service implements SensorEventListener{

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private SampleAnalyzer analyzer;
    /**
     * The batch being filled, as consecutive x, y, z triples.
     */
    float[] samples;
    private int sampleCount;
    private float[] previousSamples;
    private KalonBand activity;
    /**
     * Milliseconds between the two latest sensor events.
     */
    private long interval;
    private int warmupCount;
    private long lastTimestamp;
    private long lastTime;
    /**
     * True while chooseSampleMode's thread runs. Sensor events are dropped during that time.
     */
    private volatile boolean processing;
    /**
     * Mode 0 uses batches of 300 floats (100 readings). Mode 1 uses 96 floats (32 readings).
     */
    private int mode;
    private boolean first;
    /**
     * Set by onUnbind. It lets the waiting thread in onBind give up.
     */
    protected boolean unbound;
    private float maxRange;
    private boolean sensorRegistered;
    private boolean paused;
    private IBinder binder;

    public OhanraboXizmat() {
        binder = new LocalBinder();
        first = true;
    }

    /**
     * The full batch must be in previousSamples before the analyzer is built, because the
     * analyzer's field initializer reads it. The caller then supplies a fresh array.
     */
    private void startAnalysis() {
        previousSamples = samples;
        samples = null;
        analyzer = new SampleAnalyzer();
        analyzer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        /*
         * we need access to the activity but the service won't bind until we return
         * the BinderInterface. So we spend some time waiting for the activity...
		 * */
        new Thread(new Runnable() {
            public void run() {
                // Spins with yield until setActivity supplies an activity. If onUnbind runs first,
                // the thread leaves without sensing.
                while (activity == null) {
                    if (unbound) {
                        return;
                    }
                    Thread.yield();
                }
                DebugLog.log("sarkunMagnita();OhanraboXizmat");
                playTone(ToneGenerator.TONE_CDMA_ANSWER);
                startSensing();
            }
        }).start();
        return binder;
    }

    public void onSensorChanged(SensorEvent event) {
        if (processing) {
            return;
        }

        lastTimestamp = event.timestamp;
        // On the first event, lastTime equals the timestamp, so the first measured interval is 0.
        if (first) {
            first = false;
            lastTime = lastTimestamp;
        }
        // Events one to four only measure the interval. Timestamps are in nanoseconds, so dividing
        // by 1,000,000 gives milliseconds. The gap between the third and fourth events picks the
        // mode.
        if (warmupCount < 4) {
            warmupCount++;
            interval = lastTimestamp - lastTime;
            interval /= 1000000;
            lastTime = lastTimestamp;
            if (warmupCount >= 4) {
                chooseSampleMode();
            }
            return;
        }
        interval = lastTimestamp - lastTime;
        interval /= 1000000;
        lastTime = lastTimestamp;
        switch (mode) {
            case 0:
                // A full array is analysed on the next event, before that event is stored.
                // sampleCount rises by 3 per event, so 300 is reached after 100 events.
                if (sampleCount >= 300) {
                    startAnalysis();
                    sampleCount = 0;
                    samples = new float[300];
                }
                synchronized (event) {
                    samples[sampleCount++] = event.values[0];
                    samples[sampleCount++] = event.values[1];
                    samples[sampleCount++] = event.values[2];
                }
                // The count is always a multiple of 3, so this is true at 15, 30, 45 and so on,
                // which re-registers the listener every fifth event.
                if (sampleCount % 5 == 0) {
                    reregisterSensor();
                }
                break;
            case 1:
                if (sampleCount >= 96) {
                    startAnalysis();
                    sampleCount = 0;
                    samples = new float[96];
                }
                synchronized (event) {
                    samples[sampleCount++] = event.values[0];
                    samples[sampleCount++] = event.values[1];
                    samples[sampleCount++] = event.values[2];
                }
                // At 3 per event, the count is even after every second event (6, 12, 18 and so
                // on).
                if (sampleCount % 2 == 0) {
                    reregisterSensor();
                }
                break;
        }
        // Each stored event hides the activity's progress indicator. Warm-up events and dropped
        // events return before reaching this.
        activity.hideProgress();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (analyzer != null) {
            analyzer.stopAnalysis();
        }
        if (sensorRegistered) {
            sensorManager.unregisterListener(OhanraboXizmat.this);
        }
        playTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING);
        // This ends the onBind waiting thread if no activity has arrived yet.
        unbound = true;
        this.stopSelf();
        DebugLog.log("chaspak unbind");
        return super.onUnbind(intent);
    }




    /**
     * Clients get the service through this binder and must then call setActivity before sensing
     * can start.
     */
    public class LocalBinder extends Binder {
        public OhanraboXizmat getService() {
            return OhanraboXizmat.this;
        }
    }

    /**
     * Runs on a new thread while processing is true, so events are ignored until both the array
     * and the mode are set.
     */
    private synchronized void chooseSampleMode() {
        processing = true;
        new Thread(new Runnable() {
            public void run() {
                DebugLog.log("vaqtiTanafus=" + interval);
                // Integer division sends intervals under 30 ms to mode 0. For example, 29 ms gives
                // 2, which is below 3, while 30 ms gives 3 and mode 1.
                if ((interval / 10) < 3) {
                    DebugLog.logCode(1111);
                    samples = new float[300];
                    mode = 0;
                } else {
                    DebugLog.logCode(2222);
                    samples = new float[96];
                    mode = 1;
                }
                processing = false;
            }
        }).start();
    }

    /**
     * Runs on the onBind worker thread.
     */
    private void startSensing() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            maxRange = magnetometer.getMaximumRange();
            // The sensor's maximum range is passed to the activity as its threshold.
            activity.setThreshold(maxRange);
            sensorRegistered = sensorManager.registerListener(this, magnetometer,
                    SensorManager.SENSOR_DELAY_FASTEST);
        } else {

            // With no magnetometer, nothing is registered and no events arrive. This worker gets a
            // Looper, and the activity shows an info dialog on its UI thread.
            DebugLog.logCode(666);
            Looper.prepare();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showInfoDialog();
                }
            });
        }
    }

    /**
     * Runs on the sensor callback thread. It unregisters, sleeps 0 to 9 ms (a random double times
     * 10, truncated), then registers again. sensorRegistered records whether the new registration
     * succeeded.
     */
    private void reregisterSensor() {
        if (sensorRegistered) {
            sensorManager.unregisterListener(OhanraboXizmat.this);
        }
        DebugLog.pause((long)(Math.random() * 10.0));
        sensorRegistered = sensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Each tone gets a new ToneGenerator on its own thread, playing 200 ms on the alarm stream at
     * full volume, and released once the tone has played.
     */
    private void playTone(final int tone) {
        new Thread(new Runnable() {
            public void run() {
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,
                        ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(tone, 200);
                DebugLog.pause(300);
                toneGenerator.release();
            }
        }).start();
    }

    public void setActivity(KalonBand activity) {
        this.activity = activity;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Scores one batch on its own thread and passes the result to the activity when done.
     */
    private class SampleAnalyzer extends Thread {

        public double score = 0;
        // The batch handed over when this analyzer was made; the next batch replaces the field.
        private final float[] previousSamples = OhanraboXizmat.this.previousSamples;

        public void stopAnalysis() {
            activity.refreshGraph();
            paused = false;
            activity.hideProgress();
        }

        @Override
        public void run() {
            int length = previousSamples.length;
            double sin = Math.sin(length);
            double cos = Math.cos(length);
            int angle = (int) (1.0 - sin * sin - cos * cos); // zero
            double x, y, z;
            double lastx = 0;
            double lasty = 0;
            double lastz = 0;
            double past = 1;
            score = 0;
            // Both batch sizes, 300 and 96, are multiples of 3, so every triple is complete.
            for (int i = 0; i < length; i += 3) {
                x = previousSamples[i];
                y = previousSamples[i + 1];
                z = previousSamples[i + 2];

                // For each reading after the first, cosphi is the dot product with the previous
                // reading divided by the previous length, because the angle terms add nothing.
                // score sums how far that value is from the previous length. For example, with a
                // previous reading of (3,4,0), a current (3,4,0) adds 0 and a current (0,5,0) adds
                // 5 - 20/5 = 1. A previous reading of (0,0,0) gives 0/0 and makes score NaN.
                if (i > 2) {
                    double cosphi = (lastx * x + lasty * y + lastz * z + angle
                            * 6.28 / 3.0)
                            / (past);
                    double diff = past - cosphi;
                    double absdiff = diff < 0 ? -1 * diff : diff;
                    score += absdiff;
                }
                lastx = x;
                lasty = y;
                lastz = z;
                // After the loop, past holds the length of the batch's last reading.
                past = Math.sqrt(x * x + y * y + z * z + angle * x + angle * y
                        + angle * z);
            }
            // Both modes report the same way, with the score and the last reading's length.
            switch (mode) {
                case 0:
                    activity.updateDreamPoint(score, past);
                    break;
                case 1:
                    activity.updateDreamPoint(score, past);
                    break;
            }
        }
    }

}
