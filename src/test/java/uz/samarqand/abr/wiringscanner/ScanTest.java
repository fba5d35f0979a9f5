/*
 * Runs a scan end to end with a shadowed magnetometer and the ScreenSurface canvas. The start
 * button binds OhanraboXizmat, which listens to the sensor. Events fed with rising timestamps are
 * timed during a warm-up that picks the batch size. A full batch is then scored, and the graph's
 * draw thread posts frames whose bar heights and texts the tests read. Stopping the scan, leaving
 * the activity and a changed surface are checked for unbinding, stopping, graph reset and a single
 * draw thread.
 */
package uz.samarqand.abr.wiringscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

@Config(shadows = ScreenSurface.class)
public class ScanTest extends LaunchedApp {

    /**
     * Both vectors have magnitude 5 (3-4-5) and differ only by swapping their first two
     * components.
     */
    private static final float[] A = {3, 4, 0};
    private static final float[] B = {4, 3, 0};

    private Sensor sensor;
    /**
     * Event time in nanoseconds, as SensorEvent timestamps are; a 10 ms interval adds 10,000,000.
     */
    private long time;
    private ScreenSurface.Holder screen;

    /** Launches with a magnetometer, and the graph's surface ready as the screen would make it. */
    private void launchWithSensor() {
        sensor = addMagnetometer();
        launch();
        screen = (ScreenSurface.Holder) app.<ManaRo_yaTasviram>findViewById(R.id.ro_ya).getHolder();
        // The announced 300 x 390 size matches the frame that ScreenSurface reports.
        screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 300, 390);
    }

    @After
    public void destroySurface() {
        // Tells the holder's callbacks the surface is gone, so the draw thread is not left running
        // into the next test.
        if (screen != null) screen.destroy();
    }

    private void send(float[] values, long intervalMs) {
        time += intervalMs * 1000000;
        // The values are cloned, so nothing that writes to the event's array can change the shared
        // A and B.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values.clone()).setTimestamp(time).build());
    }

    /** The four events that time the sensor, then waits for the chosen batch. */
    private void warmUp(OhanraboXizmat service, long intervalMs) {
        for (int i = 0; i < 4; i++) send(A, intervalMs);
        waitFor(() -> service.samples != null);
    }

    /** Fills a batch of 100 events alternating A and B, then one more hands it to the analyzer. */
    private void measureBatch(OhanraboXizmat service) {
        warmUp(service, 10);
        while (service.samples[0] != A[0]) send(A, 10);
        for (int i = 1; i <= 100; i++) send(i % 2 == 0 ? A : B, 10);
    }

    private String shownText() {
        return ((TextView) app.findViewById(R.id.text1)).getText().toString();
    }

    private int iconLevel() {
        return ((ImageView) app.findViewById(R.id.rasm)).getDrawable().getLevel();
    }

    @Test
    public void startScanBindsTheServiceWhichListensToTheMagnetometer() {
        launchWithSensor();
        click(R.id.gironkush_chaspak);
        // Level 2 marks a running scan; the stop test expects level 1.
        assertEquals(2, iconLevel());
        assertEquals(app.getString(R.string.kush), shownText());
        Application context = RuntimeEnvironment.getApplication();
        assertEquals(OhanraboXizmat.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        settle();
        assertTrue(app.drawer.isDrawerOpen(Gravity.END));
        OhanraboXizmat service = listeningService();
        assertTrue(sensors().hasListener(service, sensor));
        // A tone of type 42 is played on start; the stop test waits for type 49.
        waitFor(() -> ShadowToneGenerator.getPlayedTones().stream().anyMatch(tone -> tone.type() == 42));
        // The logged value equals the maximum range that addMagnetometer set.
        assertTrue(ShadowLog.getLogsForTag("iiiiiiiiiiiiii").stream()
                .anyMatch(log -> log.msg.equals("kalontarinTayoqPrm=4912.0")));
    }

    @Test
    public void measureDrawsTheBatchScoreAsBars() {
        launchWithSensor();
        click(R.id.gironkush_chaspak);
        measureBatch(listeningService());
        // 99 steps from (3,4,0) to (4,3,0) or back add 0.2 each: 19.8 over the last magnitude 5,
        // times the 390 high frame: 1544.4, three full bars and one 374 high.
        waitFor(() -> screen.posted.texts.contains("units 1544"));
        // Each bar is capped at the 390 frame height, and the remaining 374.4 is drawn as a 374
        // bar.
        assertEquals(Arrays.asList(390f, 390f, 390f, 374f), screen.posted.bars);
    }

    @Test
    public void eventIntervalChoosesTheBatch() {
        launchWithSensor();
        click(R.id.gironkush_chaspak);
        OhanraboXizmat fast = listeningService();
        warmUp(fast, 29);
        // A 29 ms interval gives a batch of 300 samples, while 30 ms gives 96, so the switch lies
        // between those intervals.
        assertEquals(300, fast.samples.length);
        click(R.id.gironkush_chaspak);
        awaitStopped();
        click(R.id.gironkush_chaspak);
        // The old service may still be listed for a moment, so the wait is for a listener other
        // than fast.
        waitFor(() -> !sensors().getListeners().isEmpty() && sensors().getListeners().get(0) != fast);
        OhanraboXizmat slow = listeningService();
        warmUp(slow, 30);
        assertEquals(96, slow.samples.length);
    }

    @Test
    public void barsFollowThePosition() {
        launchWithSensor();
        ManaRo_yaTasviram graph = app.findViewById(R.id.ro_ya);
        // A reading of 0.5 on a 390-high frame gives 0.5 * 390 = 195, shown as one bar and the
        // text "units 195".
        graph.onReading(0.5, 1);
        waitFor(() -> screen.posted.texts.contains("units 195"));
        assertEquals(Arrays.asList(195f), screen.posted.bars);
        graph.reset();
        // After reset the draw thread posts an empty frame.
        waitFor(() -> screen.posted.texts.isEmpty());
        assertTrue(screen.posted.bars.isEmpty());
    }

    @Test
    public void stopScanUnbindsStopsAndResetsTheGraph() {
        launchWithSensor();
        click(R.id.gironkush_chaspak);
        OhanraboXizmat service = listeningService();
        measureBatch(service);
        waitFor(() -> screen.posted.texts.contains("units 1544"));
        click(R.id.gironkush_chaspak);
        assertEquals(1, iconLevel());
        assertEquals(app.getString(R.string.sarkun), shownText());
        awaitStopped();
        Application context = RuntimeEnvironment.getApplication();
        // Stopping must unbind, stop the service, unregister its sensor listener, play the stop
        // tone, clear the graph and leave no progress dialog showing.
        assertFalse(shadowOf(context).getUnboundServiceConnections().isEmpty());
        assertNotNull(shadowOf(context).getNextStoppedService());
        assertFalse(sensors().hasListener(service));
        waitFor(() -> ShadowToneGenerator.getPlayedTones().stream().anyMatch(tone -> tone.type() == 49));
        waitFor(() -> screen.posted.texts.isEmpty());
        assertTrue(screen.posted.bars.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingStopsTheScanAndComingBackLaterRestartsIt() {
        launchWithSensor();
        click(R.id.gironkush_chaspak);
        OhanraboXizmat first = listeningService();
        // Pausing and stopping the activity ends the scan; the unbinding is awaited because it
        // finishes off the main thread.
        controller.pause().stop();
        Application context = RuntimeEnvironment.getApplication();
        waitFor(() -> !shadowOf(context).getUnboundServiceConnections().isEmpty());
        assertFalse(sensors().hasListener(first));
        awaitStopped();
        controller.start();
        // Starting the activity again binds a new service instance and shows the running title.
        assertNotSame(first, listeningService());
        assertEquals(app.getString(R.string.kush), shownText());
    }

    @Test
    public void aChangedSurfaceKeepsOneDrawThread() {
        launchWithSensor();
        screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 300, 390);
        // A second surface change must replace the draw thread, not add one. The count is awaited
        // because the old thread may take a moment to end.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("DrawThread")).count() == 1);
    }
}
