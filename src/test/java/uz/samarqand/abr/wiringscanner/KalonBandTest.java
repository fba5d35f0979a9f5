/*
 * Checks KalonBand's screen behaviour through LaunchedApp. Each test launches the activity and
 * lets the drawer animation finish, then drives it with menu clicks, back presses, button clicks
 * and lifecycle steps. Results are read from the action bar, the two fragments, the end drawer,
 * the menu's left margin, toasts, dialogs, started activities and two shared-preference files. The
 * rate-prompt test ages the stored time through promptAfter and then cycles resume and pause. The
 * tutorial tests write the start counter before launch so that the activity reads the seeded
 * value.
 */
package uz.samarqand.abr.wiringscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KalonBandTest extends LaunchedApp {

    @Test
    public void launchShowsActionBarBothFragmentsAndOpensTheDrawer() {
        launch();
        ActionBar bar = app.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The lookup goes through the framework getFragmentManager, not a support manager, so both
        // fragments must be framework fragments placed under these ids.
        assertTrue(app.getFragmentManager().findFragmentById(R.id.prefs_fragment) instanceof XohishaPoresh);
        assertTrue(app.getFragmentManager().findFragmentById(R.id.graph_fragment) instanceof FoydanokRuyaPoresh);
        // Launch leaves the end drawer open. That is why click() closes it before it touches
        // content buttons.
        assertTrue(app.drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void optionsItemAndUpArrowToggleTheDrawer() {
        launch();
        // The drawer starts open, so this first toggle closes it; the home button then reopens it,
        // which shows that both routes toggle.
        toggleDrawer();
        assertFalse(app.drawer.isDrawerOpen(Gravity.END));
        shadowOf(app).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(app.drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void slidingTheDrawerMovesTheMenuByItsMargins() {
        launch();
        // Child 1 of the drawer layout is taken as the end drawer; the menu's margin is expected
        // to follow its left edge.
        View end = app.drawer.getChildAt(1);
        View menu = app.findViewById(R.id.movable_backg_main);
        int width = app.findViewById(R.id.main_layout).getWidth();
        // The settings fragment's width is taken as the drawer's travel. Open, the drawer's left
        // edge is at width - threshold, giving margin 0; closed, it is at width, giving margin
        // threshold. With width 480 and threshold 320, a left edge of 320 gives a margin of 160.
        int threshold = app.getSettingsFragment().getView().getMeasuredWidth();
        shadowOf(app).clickMenuItem(R.id.graph);
        boolean moved = false;
        for (int frame = 0; frame < 50; frame++) {
            // Each frame advances the clock by 16 ms, then calls computeScroll by hand. The left
            // edge is read before idle(), and the margin is read after the looper has run what
            // that frame posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            app.drawer.computeScroll();
            int left = end.getLeft();
            shadowOf(Looper.getMainLooper()).idle();
            int margin = ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).leftMargin;
            assertEquals(Math.max(0, left - (width - threshold)), margin);
            // A zero threshold would pass every equality check with margin 0; moved requires at
            // least one frame to have shifted the menu.
            moved |= margin > 0;
        }
        assertTrue(moved);
        assertEquals(threshold, ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).leftMargin);
        // Reopening the drawer must bring the margin back to 0, so the menu follows in both
        // directions.
        toggleDrawer();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).leftMargin);
    }

    @Test
    public void backTwiceLeavesOnceShowsTheToast() {
        launch();
        // A single back press only shows the toast; the second press, made at once, finishes the
        // activity.
        app.onBackPressed();
        assertEquals("Back it double, please", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void videoAndPrivacyButtonsOpenLinksOnlyWithTheDrawerClosed() {
        launch();
        // The drawer is still open from launch, so this direct click must start nothing. click()
        // closes the drawer first, after which the same button opens a link.
        app.findViewById(R.id.yori).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        click(R.id.yori);
        // vnd.youtube is the YouTube app's URI scheme.
        assertEquals("vnd.youtube", openedLink().getScheme());
        click(R.id.ravnaq);
        assertEquals("https", openedLink().getScheme());
    }

    @Test
    public void withoutMagnetometerTheInfoDialogFinishesTheApp() {
        launch();
        // No magnetometer is added in this test, so starting a scan brings up a dialog with only a
        // positive button, and that button finishes the app. The dialog is awaited because it
        // appears only after the looper runs the work the click started.
        click(R.id.gironkush_chaspak);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.modern), dialogText(info));
        assertEquals(View.GONE, info.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void ratePromptComesADayAfterTheFirstCheck() {
        launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Pausing runs the usage-period check; awaitStopped waits until it has stored "hozir". No
        // ConfirmDialog appears on this first check.
        controller.pause();
        awaitStopped();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // Twenty-five hours is more than a day, so the next check shows the prompt.
        AlertDialog about = promptAfter(prefs, 25);
        assertEquals(app.getString(R.string.maqulmi_dastur), dialogText(about));
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button sets "hozir" to 0, so asking again needs another aged time.
        assertEquals(0, prefs.getLong("hozir", -1));

        promptAfter(prefs, 25).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("bromad", false));
        // The positive button sets "bromad" and opens a view link that ends with the app's package
        // name.
        assertTrue(openedLink().toString().endsWith("uz.samarqand.abr.wiringscanner"));
    }

    /** Moves the recorded time back by the hours, leaves the screen once more and returns the prompt. */
    private AlertDialog promptAfter(SharedPreferences prefs, int hours) {
        // The L suffix keeps the product in long. In int, 25 h gives 90,000,000 ms and fits, but
        // anything above about 596 hours would overflow 2^31.
        prefs.edit().putLong("hozir", System.currentTimeMillis() - hours * 3600000L).commit();
        // Resuming and pausing once more runs the check again against the aged time.
        controller.resume().pause();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void seventhStartInAListedLocaleShowsTheTutorial() {
        // The counter is written to the file the app reads before launch. This run uses the de-rDE
        // qualifiers.
        tutorialPrefs().edit().putInt("Sobchi", 6).commit();
        launch();
        addMagnetometer();
        click(R.id.gironkush_chaspak);
        String notice = ((TextView) app.findViewById(R.id.piston)).getText().toString();
        String head = app.getString(R.string.tutorial1) + app.getString(R.string.tut3) + app.getString(R.string.tut4);
        assertTrue(notice.startsWith(head));
        assertTrue(notice.endsWith(app.getString(R.string.tut5)));
        assertTrue(notice.length() > head.length() + app.getString(R.string.tut5).length());
        // Starting the scan changes the seeded 6 to 3.
        assertEquals(3, tutorialPrefs().getInt("Sobchi", 0));
        // Also confirms that the scan itself started alongside the notice.
        listeningService();
    }

    @Test
    public void anUnlistedLocaleCountsNoStartAndShowsNoTutorial() {
        tutorialPrefs().edit().putInt("Sobchi", 6).commit();
        launch();
        addMagnetometer();
        click(R.id.gironkush_chaspak);
        // Under the default qualifiers, the same seeded 6 gives no notice and stays 6.
        assertEquals("", ((TextView) app.findViewById(R.id.piston)).getText().toString());
        assertEquals(6, tutorialPrefs().getInt("Sobchi", 0));
        listeningService();
    }

    private static SharedPreferences tutorialPrefs() {
        // The file is read through the Application, so it works before launch has set app; mode 0
        // is MODE_PRIVATE.
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ilova_xohishho", 0);
    }

    static String dialogText(Dialog dialog) {
        // The app's dialogs show their message in dialog_text_view. XohishiManTest reuses this
        // helper.
        return ((TextView) dialog.findViewById(R.id.dialog_text_view)).getText().toString();
    }
}
