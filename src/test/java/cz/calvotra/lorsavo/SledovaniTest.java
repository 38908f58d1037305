/*
 * Robolectric tests of the watched-reservoir screens against portal data seeded through AppTest's
 * watched(). The screens covered are the watched list with its update action, context menu and
 * detail link, the reorder screen and the multi-select removal screen. Each test seeds reservoirs,
 * builds the activity, drives it through menu items, clicks or dialog buttons, and then checks row
 * texts, started intents or the poradi column read back through the content provider.
 */
package cz.calvotra.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.provider.WatchContract;
import chart.LevelChartView;
import cz.calvotra.lorsavo.aktivity.OProgramuActivity;
import cz.calvotra.lorsavo.aktivity.OdstranitSledovaniActivity;
import cz.calvotra.lorsavo.aktivity.PoradiSledovaniActivity;
import cz.calvotra.lorsavo.aktivity.SledovaniActivity;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;
import com.google.android.gms.ads.AdView;

public class SledovaniTest extends AppTest {
    /**
     * Truncated to the whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, because the portal
     * pages print dates only to the minute; readings then survive the round trip exactly.
     */
    private final long base = System.currentTimeMillis() / 60000 * 60000;

    /**
     * Seeds three readings an hour apart, the newest at base; the 350.5 passed to watched() shows
     * up later as the level in the row's val text.
     */
    private void orlik() {
        watched("ORL", "Orlík", 350.5)
                .addReading(base - 7200000, "350,10", "40,0")
                .addReading(base - 3600000, "350,15", "40,1")
                .addReading(base, "350,20", "40,2");
    }

    /**
     * Passing null as convertView inflates a fresh row, so every call reflects the adapter's
     * current data rather than a stale on-screen view.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a compact order string from the provider, sorted by poradi, e.g. "A1 B2 C3" for ids
     * A, B, C at positions 1 to 3.
     */
    private String order() {
        StringBuilder out = new StringBuilder();
        Cursor c = context.getContentResolver().query(WatchContract.watchUri, WatchContract.watchProjection, null, null, "poradi ASC");
        while (c.moveToNext()) {
            out.append(c.getString(c.getColumnIndex("id_nadrz"))).append(c.getInt(c.getColumnIndex("poradi"))).append(' ');
        }
        c.close();
        return out.toString().trim();
    }

    @Test
    public void watchedListDownloadsShowsReadingsAndOpensDetail() throws Exception {
        orlik();
        watched("SLA", "Slapy", 1);
        // setup() runs the activity through create, start and resume, so the list and ad layout
        // exist before the asserts.
        SledovaniActivity activity = Robolectric.buildActivity(SledovaniActivity.class).setup().get();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.adViewSledovaniLayout)).getChildCount());
        assertEquals("Reklama", ((AdView) ((LinearLayout) activity.findViewById(R.id.adViewSledovaniLayout)).getChildAt(0)).getText().toString());
        ListView list = activity.findViewById(R.id.sledovaniActivityListView);
        assertEquals("Orlík", text(row(list, 0), R.id.nazev));
        assertEquals("Povodí Vltavy", text(row(list, 0), R.id.povodi));
        // Before any download the row shows only the stored limits, with "-" for the outflow that
        // watched() did not set.
        assertEquals("350.5 m / -", text(row(list, 0), R.id.val));

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.sledovaniActionAktualizovat));
        // The update shows an action view while it runs; the wait ends only once that view is
        // cleared and the newest reading has reached the row.
        assertNotNull(menu.findItem(R.id.sledovaniActionAktualizovat).getActionView());
        waitFor(() -> menu.findItem(R.id.sledovaniActionAktualizovat).getActionView() == null
                && "350,20 m / 40,2".equals(text(row(list, 0), R.id.tv1)));
        View first = row(list, 0);
        assertEquals("350,20 m / 40,2", text(first, R.id.tv1));
        // tv3 holds the oldest of the three readings, base minus two hours.
        assertEquals("350,10 m / 40,0", text(first, R.id.tv3));
        assertTrue(((LinearLayout) first.findViewById(R.id.chart_container)).getChildAt(0) instanceof LevelChartView);
        assertEquals(View.GONE, first.findViewById(R.id.loading).getVisibility());

        activity.onOptionsItemSelected(menu.findItem(R.id.sledovaniActionOProgramu));
        // getNextStartedActivity removes the intent it returns, so the call after the item click
        // sees only the detail intent.
        assertEquals(OProgramuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HladinyFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ORL", intent.getStringExtra("extraIdNadrz"));
        assertEquals(1, intent.getIntExtra("extraIdPovodi", -1));

        // Orlík's row reused for Slapy, which has no readings, keeps none of Orlík's lines
        View reused = list.getAdapter().getView(1, first, list);
        assertEquals("Slapy", text(reused, R.id.nazev));
        assertEquals("", text(reused, R.id.tv1));
        assertEquals("", text(reused, R.id.tv3));
    }

    /**
     * Fakes a context-menu item whose menu info points at the first list item, as if that row had
     * been long-pressed. Item id 0 edits the limits and id 1 stops watching.
     */
    private static RoboMenuItem contextItem(int id, ListView list) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, list.getItemIdAtPosition(0));
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    @Test
    public void contextMenuEditsLimitsAndStopsWatching() {
        orlik();
        SledovaniActivity activity = Robolectric.buildActivity(SledovaniActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sledovaniActivityListView);
        activity.onContextItemSelected(contextItem(0, list));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText level = dialog.findViewById(R.id.dialog_upravit_sledovanou_nadrz_hladina_editbox);
        assertEquals("350.5", level.getText().toString());
        // An emptied level box is stored as unset and shown as "-", while the comma in "55,5"
        // comes back as "55.5".
        level.setText("");
        ((EditText) dialog.findViewById(R.id.dialog_upravit_sledovanou_nadrz_odtok_editbox)).setText("55,5");
        clickPositive();
        assertEquals("- m / 55.5", text(row(list, 0), R.id.val));

        activity.onContextItemSelected(contextItem(1, list));
        clickPositive();
        assertEquals(0, list.getCount());
    }

    @Test
    public void reorderSwapsWithNeighbourAndFirstCannotMoveUp() {
        watched("A", "A", 1);
        watched("B", "B", 1);
        watched("C", "C", 1);
        PoradiSledovaniActivity activity = Robolectric.buildActivity(PoradiSledovaniActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Rows are re-fetched before each click, so positions follow the current order; A is
        // already first, so moving it up changes nothing.
        activity.ButtonNahoruOnClick(row(list, 0).findViewById(R.id.nahoru));
        assertEquals("A1 B2 C3", order());
        activity.ButtonNahoruOnClick(row(list, 2).findViewById(R.id.nahoru));
        assertEquals("A1 C2 B3", order());
        // Row 0 is A after the previous swap; moving it down swaps it with C.
        activity.ButtonDoluOnClick(row(list, 0).findViewById(R.id.dolu));
        assertEquals("C1 A2 B3", order());
        // The last row, B, cannot move down, so the order stays the same.
        activity.ButtonDoluOnClick(row(list, 2).findViewById(R.id.dolu));
        assertEquals("C1 A2 B3", order());
        assertEquals("C", text(row(list, 0), R.id.nazev));
    }

    @Test
    public void selectedWatchesAreStoppedTogether() {
        watched("A", "A", 1);
        watched("B", "B", 1);
        watched("C", "C", 1);
        OdstranitSledovaniActivity activity = Robolectric.buildActivity(OdstranitSledovaniActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // nothing selected: no question
        activity.ButtonOdstranitOnClick(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        View a = row(list, 0);
        // Clicks toggle selection: B is clicked twice and ends up unselected, so only A and C are
        // removed.
        list.performItemClick(a, 0, list.getItemIdAtPosition(0));
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        assertEquals(R.drawable.list_item_clicked, shadowOf(a.getBackground()).getCreatedFromResId());
        activity.ButtonOdstranitOnClick(null);
        clickPositive();
        assertEquals("B1", order());
        assertTrue(activity.isFinishing());

        // the new watch takes a freed _id and is not selected by the deleted selection
        watched("D", "D", 1);
        activity = Robolectric.buildActivity(OdstranitSledovaniActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        // Row 1 is D, after B; button_blue is the unselected background, which shows that the
        // earlier selection did not carry over to the new row.
        assertEquals(R.drawable.button_blue, shadowOf(row(list, 1).getBackground()).getCreatedFromResId());
        // Selects B at row 0 and removes it, which leaves only D at position 1.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        activity.ButtonOdstranitOnClick(null);
        clickPositive();
        assertEquals("D1", order());
    }
}
