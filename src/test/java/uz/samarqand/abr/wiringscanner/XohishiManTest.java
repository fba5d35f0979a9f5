/*
 * Tests the entries in the settings fragment's list by clicking their rows as a user would. Each
 * test then checks the entry's icon resource, its title, the link it opened or the dialog it
 * showed.
 */
package uz.samarqand.abr.wiringscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class XohishiManTest extends LaunchedApp {

    private Preference entry(String key) {
        return app.getSettingsFragment().findPreference(key);
    }

    /** Clicks the entry's row in the list, as a finger would. */
    private void clickEntry(String key) {
        ListView list = app.getSettingsFragment().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object, not by key.
            if (list.getItemAtPosition(i) == entry(key)) {
                // Child index i equals position i only while the list is not scrolled.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        fail("no entry " + key);
    }

    private int iconId(String key) {
        // getCreatedFromResId gives the drawable resource that the icon was loaded from.
        return shadowOf(entry(key).getIcon()).getCreatedFromResId();
    }

    @Test
    public void scanEntryTogglesTheScanWithItsIconAndTitle() {
        addMagnetometer();
        launch();
        clickEntry("gironkush_chaspak");
        // A running scan shows kush_chaspaka and the kush title; stopping brings back
        // giron_chaspaka and sarkun.
        assertEquals(R.drawable.kush_chaspaka, iconId("gironkush_chaspak"));
        assertEquals(app.getString(R.string.kush), entry("gironkush_chaspak").getTitle());
        OhanraboXizmat service = listeningService();
        clickEntry("gironkush_chaspak");
        assertEquals(R.drawable.giron_chaspaka, iconId("gironkush_chaspak"));
        assertEquals(app.getString(R.string.sarkun), entry("gironkush_chaspak").getTitle());
        awaitStopped();
        assertFalse(sensors().hasListener(service));
    }

    @Test
    public void anotherAppEntryOpensThePrivacyLink() {
        launch();
        clickEntry("Another app");
        assertEquals("https", openedLink().getScheme());
    }

    @Test
    public void authorEntryOpensTheWebsiteOrByAShortSummaryTheAuthorDialog() {
        launch();
        clickEntry("author");
        // The first click must open a view link; openedLink consumes that link and fails if it is
        // not ACTION_VIEW.
        openedLink();
        // With an empty summary, the same entry shows the author dialog, which has only a positive
        // button.
        entry("author").setSummary("");
        clickEntry("author");
        AlertDialog author = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(author.isShowing());
        assertEquals(app.getString(R.string.author), KalonBandTest.dialogText(author));
        assertEquals(View.GONE, author.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
