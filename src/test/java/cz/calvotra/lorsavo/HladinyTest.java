/*
 * Robolectric tests of the reservoir detail screen, run through the real flow. Each test chooses
 * basin 1 in NadrzeActivity, waits for the reservoir list to download, clicks Lipno and opens
 * HladinyFragmentActivity with the intent that click started. The tests then check the reading
 * list, its refresh and the connection-error toast; the level and outflow chart pages, by drawing
 * them on a shadow canvas and reading back texts and circle counts; the information page of a
 * list-layout basin; and creating, editing and stopping a watch through the options menu and its
 * dialog.
 */
package cz.calvotra.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.levels.LevelChartFragment;
import app.levels.OutflowChartFragment;
import app.provider.WatchContract;
import chart.LevelChartView;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;
import com.google.android.gms.ads.AdView;

public class HladinyTest extends AppTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Rounded down to a whole minute so the "dd.MM.yyyy HH:mm" text of the newest reading matches
     * exactly. For example, 12:34:56.789 becomes 12:34:00.000. JUnit creates a new instance for
     * each test, so each test gets its own base.
     */
    private final long base = System.currentTimeMillis() / 60000 * 60000;

    /** Lipno in basin 1 with readings 0, 1, 2, 50 and 72 hours old; no "stálé nadržení". */
    private HladinyFragmentActivity openLipno() throws Exception {
        // The levels are crest 726, overflow 725.6, max 725.9, storage 724.2 and permanent 0.
        // Readings use decimal commas, as the portal pages show them.
        data.addReservoir(1, "LIP", "Lipno", 726, 725.6, 725.9, 724.2, 0)
                .addReading(base - 72 * HOUR, "723,00", "9,0")
                .addReading(base - 50 * HOUR, "724,00", "9,5")
                .addReading(base - 2 * HOUR, "724,46", "10,0")
                .addReading(base - HOUR, "724,48", "10,2")
                .addReading(base, "724,50", "10,5");
        // setup() runs the activity through create, start and resume, so the basin dialog is
        // already showing for chooseBasin.
        NadrzeActivity list = Robolectric.buildActivity(NadrzeActivity.class).setup().get();
        chooseBasin(1);
        ListView reservoirs = list.findViewById(R.id.listView);
        // The list fills from a background download, so the test has to wait for it.
        waitFor(() -> reservoirs.getCount() == 1);
        reservoirs.performItemClick(null, 0, reservoirs.getItemIdAtPosition(0));
        // The intent the list click started is reused to build the detail activity.
        Intent intent = shadowOf(list).getNextStartedActivity();
        HladinyFragmentActivity activity = Robolectric.buildActivity(HladinyFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView levels = activity.findViewById(R.id.fragment_level_list_view);
        // All five readings are listed once the background download ends.
        waitFor(() -> levels.getCount() == 5);
        return activity;
    }

    private static RoboMenu menu(HladinyFragmentActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built once here. Later checks on the same object see the visibility changes
        // the activity makes to its items.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Stores a watch row directly, without the dialog, with the given level and outflow limits.
     */
    private void watch(double level, double outflow) {
        ContentValues cv = new ContentValues();
        cv.put("id_povodi", 1);
        cv.put("id_nadrz", "LIP");
        cv.put("nazev_nadrze", "Lipno");
        cv.put("hladina", level);
        cv.put("odtok", outflow);
        cv.put("posledni_kontrola", 0);
        context.getContentResolver().insert(WatchContract.watchUri, cv);
    }

    @Test
    public void readingsAreDownloadedListedNewestFirstAndRefreshed() throws Exception {
        HladinyFragmentActivity activity = openLipno();
        assertEquals("Lipno", activity.getTitle().toString());
        LinearLayout banner = activity.findViewById(R.id.adview_holder);
        assertEquals("Reklama", ((AdView) banner.getChildAt(0)).getText().toString());
        ListView levels = activity.findViewById(R.id.fragment_level_list_view);
        View first = levels.getAdapter().getView(0, null, levels);
        // The first row is the newest reading, at base.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(base)), text(first, R.id.list_view_level_item_datum_view));
        assertEquals("724,50", text(first, R.id.list_view_level_item_hodnota_view));
        assertEquals("10,5", text(first, R.id.list_view_level_item_odtok_view));

        // The portal gains a newer reading; after a refresh the list grows to 6 and that reading
        // comes first.
        data.reservoir(1, "LIP").addReading(base + HOUR, "724,60", "11,0");
        RoboMenu menu = menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_refresh));
        waitFor(() -> levels.getCount() == 6);
        assertEquals("724,60", text(levels.getAdapter().getView(0, null, levels), R.id.list_view_level_item_hodnota_view));

        // With the server stopped, the next refresh fails and shows the connection-error toast.
        portal.stop();
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_refresh));
        waitFor(() -> context.getString(R.string.toast_error_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    private <T extends Fragment> View page(HladinyFragmentActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Draws the tab's chart and returns what it wrote; circles are the points. */
    private static List<String> drawChart(View page, int[] points) {
        LinearLayout container = page.findViewById(R.id.fragment_chart_general_chart_container);
        LevelChartView chart = (LevelChartView) container.getChildAt(0);
        // layout() is needed because x() and y() use getWidth() and getHeight(), which stay 0
        // until the view is laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        chart.chartView.layout(0, 0, 400, 200);
        chart.chartView.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        // Each plotted point draws one circle, so the circle count is the point count.
        points[0] = shadow.getCirclePaintHistoryCount();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void levelChartShowsLast48HoursElevationsInRangeAndWatchedLevel() throws Exception {
        // The watch is stored before the screen opens, so the chart shows the watched level.
        watch(724.3, 10.3);
        HladinyFragmentActivity activity = openLipno();
        int[] points = new int[1];
        List<String> texts = drawChart(page(activity, 1, LevelChartFragment.class), points);
        // 0, 1 and 2 hours, then the first reading past 48 hours; the 72-hour one is left out
        assertEquals(4, points[0]);
        // The watched 724.3 and the storage level 724.2 fall inside the plotted range; the test
        // expects the crest at 726 to fall outside it.
        assertTrue(texts.contains("Hlídaná hodnota 724.3"));
        assertTrue(texts.contains("Zásobní prostor 724.2"));
        assertFalse(texts.contains("Koruna hráze 726"));
    }

    @Test
    public void outflowChartShowsWatchedOutflow() throws Exception {
        // Level limit 0 with outflow limit 10.3: the outflow chart marks the outflow limit.
        watch(0, 10.3);
        HladinyFragmentActivity activity = openLipno();
        int[] points = new int[1];
        List<String> texts = drawChart(page(activity, 2, OutflowChartFragment.class), points);
        assertEquals(4, points[0]);
        assertTrue(texts.contains("Hlídaná hodnota 10.3"));
        // The test expects no reservoir elevation mark on the outflow chart.
        assertFalse(texts.contains("Zásobní prostor 724.2"));
    }

    @Test
    public void informationTabShowsElevationsOfAListLayoutBasin() throws Exception {
        // Set after AppTest has set every basin to type 1, so basin 1 alone switches to the list
        // layout.
        NadrzeActivity.povodiTypes[1] = 0;
        HladinyFragmentActivity activity = openLipno();
        View page = page(activity, 3, app.levels.ReservoirValuesFragment.class);
        // The value views do not follow their ids. The labels show the max view holds the overflow
        // level (725.6) and the armatury view holds the max level (725.9). The permanent level of
        // 0 shows as "---".
        assertEquals("726 m", text(page, R.id.fragment_values_brink_asl_value_view));
        assertEquals("725.6 m", text(page, R.id.fragment_values_max_asl_value_view));
        assertEquals("725.9 m", text(page, R.id.fragment_values_armatury_asl_value_view));
        assertEquals("Kóta přelivu", label(page, R.id.fragment_values_max_asl_value_view));
        assertEquals("Max. hladina", label(page, R.id.fragment_values_armatury_asl_value_view));
        assertEquals("724.2 m", text(page, R.id.fragment_values_storage_asl_value_view));
        assertEquals("---", text(page, R.id.fragment_values_norm_asl_value_view));
    }

    private static String label(View page, int id) {
        View value = page.findViewById(id);
        ViewGroup grid = (ViewGroup) value.getParent();
        // The label is the sibling just before the value view in the same parent.
        return ((TextView) grid.getChildAt(grid.indexOfChild(value) - 1)).getText().toString();
    }

    private double[] watchedLimits() {
        // Returns null when no watch row exists for LIP.
        Cursor c = context.getContentResolver().query(WatchContract.watchUri, WatchContract.watchProjection, "id_nadrz = ?", new String[]{"LIP"}, null);
        double[] out = c.moveToFirst() ? new double[]{c.getDouble(c.getColumnIndex("hladina")), c.getDouble(c.getColumnIndex("odtok"))} : null;
        c.close();
        return out;
    }

    /**
     * Types both dialog fields and presses the positive button.
     */
    private static void fill(String level, String outflow) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.water_alarm_value)).setText(level);
        ((EditText) dialog.findViewById(R.id.water_alarm_outflow)).setText(outflow);
        clickPositive();
    }

    @Test
    public void watchIsCreatedFromLatestReadingEditedAndStopped() throws Exception {
        HladinyFragmentActivity activity = openLipno();
        RoboMenu menu = menu(activity);
        // With no watch stored, the menu does not offer update.
        assertFalse(menu.findItem(R.id.hladiny_update).isVisible());

        // both fields empty: no watch, no toast, the menu stays
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_create));
        fill("", "");
        assertNull(watchedLimits());
        // With both fields empty, the recorded toast must not appear.
        assertNotEquals(context.getString(R.string.toast_error_recorded), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.findItem(R.id.hladiny_create).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_create));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The create dialog is prefilled from the newest reading, 724,50 and 10,5, written with a
        // decimal point.
        assertEquals("724.5", ((EditText) dialog.findViewById(R.id.water_alarm_value)).getText().toString());
        assertEquals("10.5", ((EditText) dialog.findViewById(R.id.water_alarm_outflow)).getText().toString());
        // an empty field is stored as 0
        fill("", "12,25");
        // The empty level field is stored as 0, and "12,25" is accepted with a comma and stored as
        // 12.25.
        assertEquals(0, watchedLimits()[0], 0);
        assertEquals(12.25, watchedLimits()[1], 0);
        assertEquals(context.getString(R.string.toast_error_recorded), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.findItem(R.id.hladiny_update).isVisible());
        assertFalse(menu.findItem(R.id.hladiny_create).isVisible());

        // The update dialog opens with an empty level field, not the stored limit.
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_update));
        assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.water_alarm_value)).getText().toString());
        fill("725,1234", "");
        // 725,1234 is stored kept to three decimals, 725.123; the empty outflow field becomes 0.
        assertEquals(725.123, watchedLimits()[0], 0);
        assertEquals(0, watchedLimits()[1], 0);
        // both fields empty: nothing is written
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_update));
        // With both fields empty, the stored limits stay unchanged.
        fill("", "");
        assertEquals(725.123, watchedLimits()[0], 0);

        // Deleting asks for confirmation, which clickPositive gives.
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_delete));
        clickPositive();
        assertNull(watchedLimits());
        assertTrue(menu.findItem(R.id.hladiny_create).isVisible());
        assertEquals(context.getString(R.string.toast_delete), ShadowToast.getTextOfLatestToast());

        // stopped on another screen while this menu still offers update: no dialog
        watch(724.3, 0);
        // A fresh menu is built while the watch exists, so it offers update.
        menu = menu(activity);
        // The row is deleted behind the activity's back, so the menu still shows update.
        context.getContentResolver().delete(WatchContract.watchUri, "id_nadrz = ?", new String[]{"LIP"});
        activity.onOptionsItemSelected(menu.findItem(R.id.hladiny_update));
        // With no row left, choosing update shows no dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
