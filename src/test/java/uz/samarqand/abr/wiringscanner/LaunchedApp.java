/*
 * Common base for the Robolectric tests. launch() starts KalonBand from the launcher intent and
 * settles it, after which controller and app are set for the helpers. settle, toggleDrawer and
 * click drive the drawer frame by frame, because nothing else calls computeScroll here. The sensor
 * helpers add a magnetometer to the shadow sensor manager and find the service that listens to it.
 * waitFor polls conditions set by other threads and runs the main looper in between, so that
 * anything those threads post gets handled.
 */
package uz.samarqand.abr.wiringscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.animation.AnimationUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tests' common ground: KalonBand started through the manifest's launcher intent, its drawer
 * moved frame by frame as a screen would, and the device's magnetic field sensor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

    protected ActivityController<KalonBand> controller;
    protected KalonBand app;

    /**
     * The main thread outlives each test, and so does the animation time that its last frame
     * reported, which the clock (reset for each test) would not reach: the drawer would not move.
     */
    @Before
    public void forgetLastAnimationTime() {
        // remove() clears only the calling main thread's value, so the next animation lookup no
        // longer sees the previous test's frame time.
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(AnimationUtils.class, "sAnimationState").remove();
    }

    protected void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Launching through the resolved intent also checks that the manifest's launcher entry
        // names KalonBand.
        assertEquals(KalonBand.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(KalonBand.class, launch).setup();
        app = controller.get();
        // The drawer's opening animation finishes here, so tests start with it fully open.
        settle();
    }

    /** Runs the main looper and the drawer's animation for 800 ms of frames. */
    protected void settle() {
        // 50 frames of 16 ms each make 800 ms. computeScroll is called by hand because no real
        // frame callback drives the drawer.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            app.drawer.computeScroll();
        }
    }

    protected void toggleDrawer() {
        shadowOf(app).clickMenuItem(R.id.graph);
        settle();
    }

    /** Clicks a button in the content, closing the end drawer first as a user must. */
    protected void click(int id) {
        // The KalonBandTest video test shows that content clicks start nothing while the drawer is
        // open.
        if (app.drawer.isDrawerOpen(Gravity.END)) toggleDrawer();
        app.findViewById(id).performClick();
    }

    /** The link that the app opened last, checked to be opened for viewing. */
    protected Uri openedLink() {
        // getNextStartedActivity consumes the intent, so each opened link can be checked only
        // once.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData();
    }

    protected static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    protected static Sensor addMagnetometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // ScanTest expects this range, 4912.0, to appear in the service's log.
        shadowOf(sensor).setMaximumRange(4912f);
        sensors().addSensor(sensor);
        return sensor;
    }

    /** The service that the started scan bound, once it listens to the sensor. */
    protected static OhanraboXizmat listeningService() {
        waitFor(() -> !sensors().getListeners().isEmpty());
        // Only the first listener is taken, and it is cast to the service. This assumes the scan's
        // service is the only registered listener.
        return (OhanraboXizmat) sensors().getListeners().get(0);
    }

    /** Waits until a stop's worker has ended with the usage-period check, which records the time. */
    protected void awaitStopped() {
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("hozir", 0) != 0);
    }

    /** Waits for other threads, letting the main looper run what they post. */
    protected static void waitFor(BooleanSupplier done) {
        // Allows five seconds before the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            DebugLog.pause(10);
        }
        // A last idle runs whatever was posted together with the condition becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
