/*
 * Robolectric tests of the reservoir list screen NadrzeActivity and the screens reached from its
 * menu, built on the shared AppTest fixture (context, data, portal and helpers such as chooseBasin
 * and waitFor). A test builds the activity, answers the basin dialog, reads the list through its
 * adapter, and drives menu items by filling a RoboMenu with onCreateOptionsMenu and passing its
 * items to onOptionsItemSelected. The tests cover the stored basin choice and name order, refresh
 * with its progress view and portal failure, pruning of old readings at start and from
 * SmazatActivity, and the about and report intents.
 */
package cz.calvotra.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.provider.LevelContract;
import app.provider.ReservoirContract;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import cz.calvotra.lorsavo.aktivity.OProgramuActivity;
import cz.calvotra.lorsavo.aktivity.SmazatActivity;
import com.google.android.gms.ads.AdView;

public class NadrzeActivityTest extends AppTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, kept long so products such as 20 *
     * DAY and differences from System.currentTimeMillis() stay in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Runs the activity through setup() first, because the basin dialog that chooseBasin answers
     * is the one the activity opens on start.
     */
    private NadrzeActivity startWithBasin(int basin) {
        NadrzeActivity activity = Robolectric.buildActivity(NadrzeActivity.class).setup().get();
        chooseBasin(basin);
        return activity;
    }

    /**
     * Asks the adapter for a fresh view of position i (null convertView) instead of reading
     * on-screen children, so rows can be checked whatever the list's layout state, and returns the
     * text of its R.id.nazev field.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nazev)).getText().toString();
    }

    /**
     * Each call builds a new RoboMenu and lets the activity fill it; state the activity later puts
     * on an item, such as an action view, shows only on that instance, so a test that watches an
     * item keeps one menu.
     */
    private static RoboMenu menu(NadrzeActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Counts rows stored for one basin straight from the provider, independent of what the list
     * shows, which lets a test tell stored duplicates from displayed rows.
     */
    private int storedReservoirs(int basin) {
        Cursor c = context.getContentResolver().query(ReservoirContract.reservoirsUri, null, "id_povodi = ?", new String[]{String.valueOf(basin)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void choosingBasinStoresItAndListsItsReservoirsByName() throws Exception {
        // Added with Vír before Brno, so the expected Brno, Vír order can only come from sorting
        // by name.
        data.addReservoir(2, "VIR", "Vír", 0, 0, 0, 0, 0);
        data.addReservoir(2, "BRN", "Brno", 0, 0, 0, 0, 0);
        NadrzeActivity activity = startWithBasin(2);
        ListView list = activity.findViewById(R.id.listView);
        // The list fills after the basin choice, so its count must reach two before rows are read.
        waitFor(() -> list.getCount() == 2);
        // The default -1 makes a missing preference fail the check instead of matching a basin id.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("zvolenePovodi", -1));
        assertEquals("Povodí Moravy", activity.getTitle().toString());
        assertEquals("Brno", row(list, 0));
        assertEquals("Vír", row(list, 1));
        // the ad banner stand-in is added and loaded once, also after another basin choice
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.uPovodiItem));
        chooseBasin(2);
        LinearLayout banner = activity.findViewById(R.id.bannerLayout);
        assertEquals(1, banner.getChildCount());
        assertEquals("Reklama", ((AdView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void cancellingTheBasinDialogOnFirstStartClosesTheApp() {
        // No basin is chosen here, so the dialog opened on start is still the latest one.
        NadrzeActivity activity = Robolectric.buildActivity(NadrzeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling only queues the dialog's callbacks; idling the main looper runs them before
        // isFinishing() is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshReloadsTheListWithoutDuplicatesAndReportsPortalDown() throws Exception {
        data.addReservoir(0, "NECH", "Nechranice", 0, 0, 0, 0, 0);
        NadrzeActivity activity = startWithBasin(0);
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 1);
        RoboMenu menu = menu(activity);
        // Added to the portal after the first load, so only the refresh can bring the second row
        // in.
        data.addReservoir(0, "SKAL", "Skalka", 0, 0, 0, 0, 0);
        activity.onOptionsItemSelected(menu.findItem(R.id.aktualizovatItem));
        // one queued task at a time: the start broadcast comes before the download's end
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops at the first state in which the refresh item carries an action view, or when the
        // queue is empty, in which case the next assertion fails.
        while (menu.findItem(R.id.aktualizovatItem).getActionView() == null && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertNotNull(menu.findItem(R.id.aktualizovatItem).getActionView());
        waitFor(() -> list.getCount() == 2);
        // Once the second row is shown, the action view is gone again.
        assertNull(menu.findItem(R.id.aktualizovatItem).getActionView());
        // Two stored rows, not three: reloading Nechranice must not store it a second time.
        assertEquals(2, storedReservoirs(0));

        // With the portal stopped, a refresh must end in the chyba_nelze_pripojit toast and keep
        // the two rows already listed.
        portal.stop();
        activity.onOptionsItemSelected(menu.findItem(R.id.aktualizovatItem));
        waitFor(() -> context.getString(R.string.chyba_nelze_pripojit).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getCount());
    }

    /**
     * Inserts a reading for reservoir id in which only the date varies; level and outflow are
     * fixed at "1".
     */
    private void insertReading(String id, long datum) {
        ContentValues cv = new ContentValues();
        cv.put("id_nadrz", id);
        cv.put("datum", datum);
        cv.put("hladina", "1");
        cv.put("odtok", "1");
        context.getContentResolver().insert(LevelContract.levelsUri, cv);
    }

    /**
     * Counts every stored reading, across all reservoirs.
     */
    private int readings() {
        Cursor c = context.getContentResolver().query(LevelContract.levelsUri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void oldReadingsArePrunedOnStartAndFromTheDeleteScreen() {
        long now = System.currentTimeMillis();
        // Readings 8 days and 1 day old fall on either side of the 7-day limit of history setting
        // 1.
        insertReading("A", now - 8 * DAY);
        insertReading("A", now - DAY);
        // history setting 1 keeps 7 days, applied on every start of the list screen
        setPreference("mazani_historie", "1");
        Robolectric.buildActivity(NadrzeActivity.class).setup();
        // Building the activity alone prunes: the 8-day reading goes and the 1-day one stays.
        assertEquals(1, readings());

        // A 20-day reading, older than the one left, for the delete screen to remove.
        insertReading("A", now - 20 * DAY);
        SmazatActivity smazat = Robolectric.buildActivity(SmazatActivity.class).setup().get();
        ((Spinner) smazat.findViewById(R.id.smazatActivitySpinner)).setSelection(2);
        smazat.ButtonOdstranitOnClick(null);
        clickPositive();
        // Position 2 removed only the 20-day reading and kept the 1-day one.
        assertEquals(1, readings());
        // The choice is stored as the string "2", which the next delete screen reads back.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("odstraneni_zaznamu_vyber", ""));
        // After the confirmation the delete screen closes itself.
        assertTrue(smazat.isFinishing());

        // position 0 deletes every reading; the choice is preselected next time
        smazat = Robolectric.buildActivity(SmazatActivity.class).setup().get();
        Spinner spinner = smazat.findViewById(R.id.smazatActivitySpinner);
        assertEquals(2, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        smazat.ButtonOdstranitOnClick(null);
        clickPositive();
        assertEquals(0, readings());
    }

    @Test
    public void aboutScreenShowsNameAndVersion() {
        NadrzeActivity activity = Robolectric.buildActivity(NadrzeActivity.class).setup().get();
        // The about screen is built from the intent the menu item started, so it gets whatever
        // extras the activity put on it.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.oProgramuItem));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        OProgramuActivity about = Robolectric.buildActivity(OProgramuActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.app_name), ((TextView) about.findViewById(R.id.o_programu_nazev)).getText().toString());
        assertEquals("Verze 1.0", ((TextView) about.findViewById(R.id.o_programu_verze)).getText().toString());
    }

    @Test
    public void reportOpensAMailChooserWithVersionInSubject() {
        NadrzeActivity activity = Robolectric.buildActivity(NadrzeActivity.class).setup().get();
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.reportItem));
        // The report item starts a chooser that wraps the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the email_predmet string followed by " v. " and the app version.
        assertEquals(context.getString(R.string.email_predmet) + " v. 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
