/*
 * Tests the app's content provider only through the ContentResolver, across its three tables:
 * levels, reservoirs and watches. TABLES, TYPES and NAME are parallel arrays indexed 0 to 2, and
 * row(t, ...) builds a valid row for the same index, so the loops run one set of checks on every
 * table. Beyond plain insert, query, update and delete, the tests cover the joined
 * levels-with-reservoir URI, bulkInsert keeping only readings newer than a reservoir's latest, and
 * the exceedance flags that new readings set on a watch. They also cover the poradi numbering of
 * watches, id URIs combined with a selection, and rejection of unknown URIs.
 */
package cz.calvotra.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.provider.LevelContract;
import app.provider.ReservoirContract;
import app.provider.WatchContract;

/** HladinyProvider, reached only through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * The order fixes the index t used by TYPES, NAME and row(t, ...): 0 levels, 1 reservoirs, 2
     * watches.
     */
    private static final Uri[] TABLES = {LevelContract.levelsUri, ReservoirContract.reservoirsUri, WatchContract.watchUri};
    /**
     * Last segment of each table's MIME type, in TABLES order.
     */
    private static final String[] TYPES = {"hladiny", "nadrze", "sledovani"};
    /** A text column per table that the tests select on. */
    private static final String[] NAME = {"hladina", "nazev", "nazev_nadrze"};

    private ContentResolver cr;

    @Before
    public void setUp() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A valid row of table t for reservoir R1 whose NAME column holds name. */
    private static ContentValues row(int t, String name) {
        ContentValues cv = new ContentValues();
        cv.put("id_nadrz", "R1");
        cv.put(NAME[t], name);
        // Levels also need datum and odtok; this reading's datum 1000 is the older of R1's two
        // readings in the join check.
        if (t == 0) { cv.put("datum", 1000L); cv.put("odtok", "1"); }
        // koruna_hraze 398.6 is the value the joined levels query reads back for R1.
        if (t == 1) { cv.put("id_povodi", 1); cv.put("koruna_hraze", 398.6); }
        if (t == 2) { cv.put("id_povodi", 1); cv.put("posledni_kontrola", 0L); }
        return cv;
    }

    /**
     * Level and outflow are passed as strings, as the page scrapers produce them, so decimal
     * commas, "" and "-" can be fed to the provider.
     */
    private static ContentValues level(String id, long datum, String hladina, String odtok) {
        ContentValues cv = new ContentValues();
        cv.put("id_nadrz", id);
        cv.put("datum", datum);
        cv.put("hladina", hladina);
        cv.put("odtok", odtok);
        return cv;
    }

    /**
     * Inserts a watch whose hladina and odtok are the level and outflow limits; posledni_kontrola
     * 5, notifikace false and nacitani true are starting values the flag test sees a bulk insert
     * change.
     */
    private Uri watch(String id, double hladina, double odtok) {
        ContentValues cv = new ContentValues();
        cv.put("id_povodi", 1);
        cv.put("id_nadrz", id);
        cv.put("nazev_nadrze", "Nadrz " + id);
        cv.put("hladina", hladina);
        cv.put("odtok", odtok);
        cv.put("posledni_kontrola", 5L);
        cv.put("notifikace", false);
        cv.put("nacitani", true);
        return cr.insert(WatchContract.watchUri, cv);
    }

    /** Values of column in the order the provider returns them. */
    private List<String> column(Uri uri, String column, String sel, String... args) {
        List<String> out = new ArrayList<>();
        // Selection arguments are passed only with a selection; getString gives numeric columns as
        // text, such as "300" for a datum.
        try (Cursor c = cr.query(uri, null, sel, sel == null ? null : args, null)) {
            while (c.moveToNext())
                out.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return out;
    }

    /** typ_prekroceni, notifikace, posledni_kontrola, nacitani of the watched reservoir. */
    private List<String> flags(String id) {
        try (Cursor c = cr.query(WatchContract.watchUri, new String[]{"typ_prekroceni", "notifikace", "posledni_kontrola", "nacitani"},
                "id_nadrz = ?", new String[]{id}, null)) {
            // moveToFirst is asserted, so a missing watch fails with a clear assertion instead of
            // a cursor error.
            assertTrue(c.moveToFirst());
            return Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
        }
    }

    @Test
    public void dataProviderForAllScreens() {
        for (int t = 0; t < 3; t++) {
            Uri table = TABLES[t];
            // Two rows, a and b, per table; a's URI is kept to check the returned id URI and the
            // item MIME type.
            Uri a = cr.insert(table, row(t, "a"));
            cr.insert(table, row(t, "b"));
            // The returned URI is the table URI with the new row id appended.
            assertEquals(ContentUris.withAppendedId(table, ContentUris.parseId(a)), a);
            assertEquals("vnd.android.cursor.dir/vnd.cz.calvotra.lorsavo." + TYPES[t], cr.getType(table));
            // A table URI has the dir MIME type and an id URI the item type.
            assertEquals("vnd.android.cursor.item/vnd.cz.calvotra.lorsavo." + TYPES[t], cr.getType(a));
            // Without a sort order levels and reservoirs come newest first, watches oldest first.
            assertEquals(t == 2 ? Arrays.asList("a", "b") : Arrays.asList("b", "a"), column(table, NAME[t], null));
            // row() never sets ulozeno, so both rows holding a value above 0 shows the provider
            // stamps it on insert.
            assertEquals("ulozeno is stamped", 2, column(table, "ulozeno", "ulozeno > 0").size());
            ContentValues cv = new ContentValues();
            cv.put(NAME[t], "c");
            // Update and delete each touch exactly one row, leaving only c.
            assertEquals(1, cr.update(table, cv, NAME[t] + " = ?", new String[]{"a"}));
            assertEquals(1, cr.delete(table, NAME[t] + " = ?", new String[]{"b"}));
            assertEquals(Arrays.asList("c"), column(table, NAME[t], null));
        }
        // Levels joined with their reservoir's fixed levels, newest datum first.
        cr.insert(LevelContract.levelsUri, level("R1", 2000L, "d", "1"));
        // After the loop R1 already has reading c at datum 1000 and a reservoir row with
        // koruna_hraze 398.6; R2's reading is the one the selection must exclude.
        cr.insert(LevelContract.levelsUri, level("R2", 3000L, "e", "1"));
        // The selection names hladiny.id_nadrz because both joined tables have an id_nadrz column.
        try (Cursor c = cr.query(LevelContract.reservoirLevelsUri, LevelContract.levelProjectionExtended,
                "hladiny.id_nadrz = ?", new String[]{"R1"}, null)) {
            // Both R1 readings, 2000 and 1000, and not R2's.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // In levelProjectionExtended, position 2 holds datum, 3 the level and 5 koruna_hraze
            // from the reservoir row.
            assertEquals(2000L, c.getLong(2));
            assertEquals("d", c.getString(3));
            assertEquals(398.6, c.getDouble(5), 1e-9);
            c.moveToNext();
            assertEquals(1000L, c.getLong(2));
        }
    }

    @Test
    public void bulkInsertStoresOnlyReadingsNewerThanTheLatestOfThatReservoir() {
        Uri levels = LevelContract.levelsUri;
        // A reservoir without readings takes both of its first two.
        assertEquals(2, cr.bulkInsert(levels, new ContentValues[]{level("A", 100, "1", "1"), level("A", 200, "1", "1")}));
        // The latest stored datum is 200, so 150 and an equal 200 are dropped and only 300 is
        // stored.
        assertEquals(1, cr.bulkInsert(levels, new ContentValues[]{
                level("A", 150, "1", "1"), level("A", 200, "1", "1"), level("A", 300, "1", "1")}));
        // Equal to the latest is not newer, so nothing is stored.
        assertEquals(0, cr.bulkInsert(levels, new ContentValues[]{level("A", 300, "1", "1")}));
        // Another reservoir is compared with its own latest datum only.
        assertEquals(1, cr.bulkInsert(levels, new ContentValues[]{level("B", 50, "1", "1")}));
        // A keeps 100, 200 and 300, listed newest first by the default order.
        assertEquals(Arrays.asList("300", "200", "100"), column(levels, "datum", "id_nadrz = ?", "A"));
    }

    @Test
    public void newReadingsOfAWatchedReservoirSetTheExceedanceFlags() {
        watch("L", 245.3, 10);  // level limit reached exactly, with a decimal comma
        watch("O", 300, 5);     // outflow only
        watch("B", 100, 5);     // both, the maxima taken over several readings
        watch("N", 0, 5);       // no level limit; "" and "-" outflows never count
        // L: 245,30 parses as 245.3, equal to the limit, so the level counts; the outflow 9,9
        // stays under 10.
        cr.bulkInsert(LevelContract.levelsUri, new ContentValues[]{level("L", 1000, "245,30", "9,9")});
        // O: the level 299,9 is under 300, and the outflow 5,5 reaches 5.
        cr.bulkInsert(LevelContract.levelsUri, new ContentValues[]{level("O", 1000, "299,9", "5,5")});
        // B arrives out of date order; the readings at datum 1000 (level 100) and 3000 (outflow 6)
        // reach the limits, so the two kinds come from different readings.
        cr.bulkInsert(LevelContract.levelsUri, new ContentValues[]{
                level("B", 3000, "-", "6"), level("B", 1000, "100", ""), level("B", 2000, "99", "-")});
        cr.bulkInsert(LevelContract.levelsUri, new ContentValues[]{
                level("N", 1000, "999", ""), level("N", 2000, "999", "-")});
        // typ_prekroceni adds 1 for level and 2 for outflow: L 1, O 2, B 3, N 0; notifikace is 1
        // only where a limit was reached, posledni_kontrola is the batch's largest datum, and
        // nacitani is cleared.
        assertEquals(Arrays.asList("1", "1", "1000", "0"), flags("L"));
        assertEquals(Arrays.asList("2", "1", "1000", "0"), flags("O"));
        assertEquals(Arrays.asList("3", "1", "3000", "0"), flags("B"));
        assertEquals(Arrays.asList("0", "0", "2000", "0"), flags("N"));

        // Nothing newer: flags and posledni_kontrola stay, nacitani is still cleared.
        ContentValues loading = new ContentValues();
        loading.put("nacitani", true);
        // Marks L as loading again, so the clearing can be seen on a batch that stores nothing.
        cr.update(WatchContract.watchUri, loading, "id_nadrz = ?", new String[]{"L"});
        // Datum 1000 equals L's latest, so nothing is stored.
        assertEquals(0, cr.bulkInsert(LevelContract.levelsUri, new ContentValues[]{level("L", 1000, "1", "1")}));
        assertEquals(Arrays.asList("1", "1", "1000", "0"), flags("L"));
    }

    @Test
    public void watchOrderIsAppendedAndDeletingClosesTheGap() {
        for (String id : new String[]{"W1", "W2", "W3", "W4"})
            watch(id, 0, 0);
        // poradi is assigned 1 to 4 in insertion order.
        assertEquals(Arrays.asList("1", "2", "3", "4"), column(WatchContract.watchUri, "poradi", null));
        assertEquals(1, cr.delete(WatchContract.watchUri, "id_nadrz = ?", new String[]{"W2"}));
        assertEquals(Arrays.asList("W1", "W3", "W4"), column(WatchContract.watchUri, "id_nadrz", null));
        // Deleting W2 shifts W3 and W4 down to 2 and 3, so poradi stays without gaps.
        assertEquals(Arrays.asList("1", "2", "3"), column(WatchContract.watchUri, "poradi", null));
    }

    @Test
    public void idUrisAreAndedWithTheSelectionOrUsedAlone() {
        for (int t = 0; t < 3; t++) {
            Uri table = TABLES[t];
            String sel = NAME[t] + " = ?";
            Uri a = cr.insert(table, row(t, "a"));
            Uri b = cr.insert(table, row(t, "b"));
            // An id URI with a selection matches only when both agree: a is found by its own name,
            // and nothing is found when asking a for b.
            assertEquals(Arrays.asList("a"), column(a, NAME[t], sel, "a"));
            assertEquals(0, column(a, NAME[t], sel, "b").size());
            // With no selection, the id alone selects the row.
            assertEquals(Arrays.asList("b"), column(b, NAME[t], null));
            ContentValues cv = new ContentValues();
            cv.put(NAME[t], "x");
            // b is renamed x only when the selection also names b.
            assertEquals(0, cr.update(b, cv, sel, new String[]{"a"}));
            assertEquals(1, cr.update(b, cv, sel, new String[]{"b"}));
            cv.put(NAME[t], "y");
            // a is renamed y without a selection.
            assertEquals(1, cr.update(a, cv, null, null));
            // Deleting a with selection x fails because a is now y; with y it succeeds.
            assertEquals(0, cr.delete(a, sel, new String[]{"x"}));
            assertEquals(1, cr.delete(a, sel, new String[]{"y"}));
            assertEquals(1, cr.delete(b, null, null));
            // The table is empty after both deletes, which relies on it holding no rows at the
            // start of the test.
            assertEquals(0, column(table, NAME[t], null).size());
        }
    }

    @Test
    public void unknownUriIsRejected() {
        // The path is unknown to the provider; every operation, bulkInsert included, must throw
        // IllegalArgumentException rather than return an empty result.
        Uri nothing = Uri.parse("content://cz.calvotra.lorsavo.provider/nothing");
        assertThrows(IllegalArgumentException.class, () -> cr.query(nothing, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.getType(nothing));
        assertThrows(IllegalArgumentException.class, () -> cr.insert(nothing, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> cr.update(nothing, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(nothing, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.bulkInsert(nothing, new ContentValues[]{new ContentValues()}));
    }
}
