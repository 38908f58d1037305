/*
 * Robolectric tests that feed four HTML scrapers small inline pages. StationLinkParser and
 * StationListParser turn a basin page into station rows tagged with the given basin id.
 * MeasurementTableParser and MeasurementListParser turn a station page into measurement rows and a
 * set of five fixed levels. Each assertion flattens the resulting ContentValues into "|"-joined
 * strings or a list of doubles through the helpers, so one equality checks field values and order
 * together, while ms() computes expected times in the zone set before each test.
 */
package cz.calvotra.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import lorsavo.scrape.MeasurementListParser;
import lorsavo.scrape.MeasurementTableParser;
import lorsavo.scrape.StationLinkParser;
import lorsavo.scrape.StationListParser;

/** The four page scrapers, fed small inline pages. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Opening tag of the measurement grid that MeasurementTableParser pages start with; pages
     * without it yield no rows here.
     */
    private static final String TABLE = "<table cellspacing=\"0\" cellpadding=\"3\" id=\"grid\">";
    /**
     * Opening select tag whose onChange script marks the station list; pages without it give no
     * stations.
     */
    private static final String SELECT = "<select name=\"StaniceSelect\" class=text1 onChange=\"javascript:"
            + "Zmena(this.form.StaniceSelect);this.form.StaniceSelect.value='nic'\">";
    /**
     * Zone in force before the test, put back in restoreZone so later tests run under it again.
     */
    private TimeZone savedZone;

    @Before
    public void useNonUtcZone() {
        // Times are read in the default zone; a non-UTC zone makes that visible.
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Expected epoch milliseconds of a local Prague time, which match the parsers' result only
     * while the default zone set in useNonUtcZone is Prague too; arguments run day, month, year as
     * the pages write dates, while LocalDateTime.of takes the year first.
     */
    private static long ms(int day, int month, int year, int hour, int minute) {
        return LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.of("Europe/Prague")).toInstant().toEpochMilli();
    }

    /** id_povodi|id_nadrz|nazev of each station. */
    private static List<String> stations(ContentValues[] cvs) {
        List<String> out = new ArrayList<>();
        for (ContentValues cv : cvs)
            out.add(cv.getAsInteger("id_povodi") + "|" + cv.getAsString("id_nadrz") + "|" + cv.getAsString("nazev"));
        return out;
    }

    /** id_nadrz|datum|hladina|odtok of each measurement. */
    private static List<String> rows(ContentValues[] cvs) {
        List<String> out = new ArrayList<>();
        for (ContentValues cv : cvs)
            out.add(cv.getAsString("id_nadrz") + "|" + cv.getAsLong("datum") + "|" + cv.getAsString("hladina") + "|" + cv.getAsString("odtok"));
        return out;
    }

    /** koruna_hraze, kota_prelivu, max_hladina, zasobni_prostor, stale_nadrzeni. */
    private static List<Double> levels(ContentValues cv) {
        // getAsDouble returns null for a missing key, so the 0.0 expectations require the parser
        // to fill all five keys.
        return Arrays.asList(cv.getAsDouble("koruna_hraze"), cv.getAsDouble("kota_prelivu"), cv.getAsDouble("max_hladina"),
                cv.getAsDouble("zasobni_prostor"), cv.getAsDouble("stale_nadrzeni"));
    }

    @Test
    public void linkParserReadsStationLinks() {
        // Three links sit inside the ContentPlaceHolder1_StaniceBL list and one sits in a later
        // list; only the first kind counts.
        String html = "<h1>x</h1><ul id=\"ContentPlaceHolder1_StaniceBL\">"
                + "<li><a href=\"Mereni.aspx?ID=12&amp;T=3&amp;z=vse\">Lipno&nbsp;I </a></li>"
                + "<li><a href=\"Mereni.aspx?ID=13&amp;z=vse\">Zrusena -</a></li>"
                + "<li><a href=\"Mereni.aspx?ID=14&amp;z=vse\">Hracholusky &amp; Orlik</a></li>"
                + "</ul><ul><li><a href=\"Mereni.aspx?ID=99&amp;z=vse\">Outside</a></li></ul>";
        // From each kept link the query after "?" becomes the id, with &amp; decoded and the
        // trailing &z=vse part removed, and the text is trimmed with &nbsp; read as a space; the
        // link whose text ends in " -" is left out.
        assertEquals(Arrays.asList("4|ID=12&T=3|Lipno I", "4|ID=14|Hracholusky & Orlik"),
                stations(new StationLinkParser(html, 4).getStations()));
        // Without the marker list nothing is read.
        assertEquals(0, new StationLinkParser("<ul><li>none</li></ul>", 4).getStations().length);
        // A marker list cut off after an open li yields an empty array, not an exception.
        assertEquals(0, new StationLinkParser("<ul id=\"ContentPlaceHolder1_StaniceBL\"><li>", 4).getStations().length);
    }

    @Test
    public void listParserReadsSelectOptionsAfterTheFirst() {
        // The first option, value nic, is skipped; names are trimmed of spaces and &nbsp;, and the
        // options of the later select are not read.
        String options = "<option value=\"nic\">-- vyberte --</option>"
                + "<option value=\"A1\">Slapy&nbsp;</option>"
                + "<option value=\"A2\"> Kamyk</option></select>"
                + "<select><option value=\"Z\">Other</option><option value=\"Z2\">Other</option></select>";
        assertEquals(Arrays.asList("2|A1|Slapy", "2|A2|Kamyk"), stations(new StationListParser(SELECT + options, 2).getStations()));
        // The marker also matches with a lower-case onchange.
        String lower = SELECT.replace("onChange", "onchange");
        assertEquals(Arrays.asList("2|A1|Slapy", "2|A2|Kamyk"), stations(new StationListParser(lower + options, 2).getStations()));
        // The same options without the marker select give nothing.
        assertEquals(0, new StationListParser(options, 2).getStations().length);
        // With the marker but only one option, which is the skipped first one, and no closing tag,
        // the result is empty.
        assertEquals(0, new StationListParser(SELECT + "<option value=\"A1\">Slapy</option>", 2).getStations().length);
    }

    @Test
    public void tableParserReadsMeasurementRowsAndFixedLevels() throws Exception {
        // The grid holds a header row, one full reading, and one row with an empty date, a "-"
        // level and an empty outflow; the fixed-level table has four labelled spans and lacks the
        // fifth, stale_nadrzeni.
        String html = TABLE
                + "<tr><th>Datum</th><th>Hladina</th><th>Odtok</th></tr>"
                + "<tr><td class=\"bunkaGridu\">09.05.2025&nbsp;14:00</td><td><span id=\"hladinaLbl\">394,12</span></td>"
                + "<td><span id=\"odtokLbl\">4,50</span></td></tr>"
                + "<tr class=\"alt\"><td class=\"bunkaGridu\"></td><td><span id=\"hladinaLbl\">-</span></td>"
                + "<td><span id=\"odtokLbl\"></span></td></tr>"
                + "</table>"
                + "<table class=\"tabulkaStaniceMereni\">"
                + "<tr><td><span id=\"korunaHrazeLbl\">398,60&nbsp;[m n.m.]</span></td></tr>"
                + "<tr><td><span id=\"kotaPrelivuLbl\">-</span></td></tr>"
                + "<tr><td><span id=\"maxRetHladinaLbl\">396.5</span></td></tr>"
                + "<tr><td><span id=\"hladZasProstLbl\"></span></td></tr>"
                + "</table>";
        MeasurementTableParser parser = new MeasurementTableParser(html, "LIP");
        // The header row gives nothing, and the date with &nbsp; before the time becomes epoch
        // milliseconds; level and outflow stay raw strings with their decimal comma, and in the
        // second row the empty date becomes 0 while "-" and "" are kept as they are.
        assertEquals(Arrays.asList("LIP|" + ms(9, 5, 2025, 14, 0) + "|394,12|4,50", "LIP|0|-|"), rows(parser.parseMeasurements()));
        // Empty, "-" and missing values become 0; the unit is dropped and a decimal comma parses.
        assertEquals(Arrays.asList(398.6, 0.0, 396.5, 0.0, 0.0), levels(parser.parseLevels()));

        // A date in year-month-day form makes parseMeasurements throw ParseException instead of
        // skipping the row.
        String badDate = TABLE + "<tr><th>h</th></tr><tr><td class=\"bunkaGridu\">2025-05-09 14:00</td></tr></table>";
        assertThrows(ParseException.class, () -> new MeasurementTableParser(badDate, "LIP").parseMeasurements());
        // A page without the grid gives no rows and an empty levels set, not five zeros.
        MeasurementTableParser none = new MeasurementTableParser("<table><tr><td>x</td></tr></table>", "LIP");
        assertEquals(0, none.parseMeasurements().length);
        assertEquals(0, none.parseLevels().size());
    }

    @Test
    public void listParserReadsMeasurementListAndFixedLevels() throws Exception {
        // Here cells are found by class (datum, hladina, odtok) and fixed levels by td id; the
        // second row has a blank date and no outflow cell.
        String html = "<table class=\"seznamMereni\">"
                + "<tr><th>Datum</th><th>Hladina</th><th>Odtok</th></tr>"
                + "<tr><td class=\"datum\">31.12.2024 23:30</td><td class=\"hladina\">-</td><td class=\"odtok\">4,50</td></tr>"
                + "<tr><td class=\"datum\"> </td><td class=\"hladina\">394,12&nbsp;</td></tr>"
                + "</table>"
                + "<table class=\"kotyNadrze\">"
                + "<tr><th>Koruna</th><td id=\"korunaHraze\">398,60</td></tr>"
                + "<tr><th>Preliv</th><td id=\"kotaPrelivu\">-</td></tr>"
                + "<tr><th>Max</th><td id=\"maxHladina\"></td></tr>"
                + "<tr><th>Zasobni</th><td id=\"zasobniProstor\">390.25</td></tr>"
                + "</table>";
        MeasurementListParser parser = new MeasurementListParser(html, "SLA");
        // Date and time are separated by a plain space; the blank date becomes 0, the level loses
        // its trailing &nbsp;, and the missing outflow cell reads as "".
        assertEquals(Arrays.asList("SLA|" + ms(31, 12, 2024, 23, 30) + "|-|4,50", "SLA|0|394,12|"), rows(parser.parseMeasurements()));
        // 398,60 and 390.25 show that both a decimal comma and a point parse; "-", an empty cell
        // and the absent stale_nadrzeni all become 0.
        assertEquals(Arrays.asList(398.6, 0.0, 0.0, 390.25, 0.0), levels(parser.parseLevels()));

        // A date cell holding a word instead of a date makes parsing fail with ParseException.
        String badDate = "<table class=\"seznamMereni\"><tr><th>h</th></tr><tr><td class=\"datum\">zitra</td></tr></table>";
        assertThrows(ParseException.class, () -> new MeasurementListParser(badDate, "SLA").parseMeasurements());
        // A table of another class is not the measurement list, so nothing is read from it.
        MeasurementListParser none = new MeasurementListParser("<table class=\"jina\"><tr><td>x</td></tr></table>", "SLA");
        assertEquals(0, none.parseMeasurements().length);
        assertEquals(0, none.parseLevels().size());
    }
}
