/*
 * Scrapes a reservoir measurement page for two results: the rows of a measurement table, as one
 * ContentValues per row with a parsed timestamp, and a block of fixed reservoir heights and
 * volumes, as one ContentValues of doubles. Each public method cuts one table out of the page,
 * from a start marker to the next "</table>". It then walks that slice with indexOf and substring,
 * cutting the text after each match so the next search starts beyond it. Both methods read only
 * the page and id given at construction, so they can be called in either order.
 */
package lorsavo.scrape;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeasurementTableParser {

    private String html;
    private String reservoirId;
    /**
     * Parses the time cell as day.month.year hour:minute in the default time zone and is shared by
     * every row.
     */
    private SimpleDateFormat timeDate;

    public MeasurementTableParser(String html, String reservoirId) {
        this.html = html;
        this.reservoirId = reservoirId;
        timeDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
    }

    /**
     * Appends one entry per table row to the given list and returns it. The first "<tr" is
     * consumed before the loop, so the first row never produces an entry. Each later row runs from
     * its "<tr" to the next "</tr>", and h is cut past that close tag so the next search finds the
     * following row. A row without a close tag ends the loop.
     */
    private List<ContentValues> parseRows(String h, List<ContentValues> list) throws ParseException {

        String time = "", level = "", outflow = "";

        int s1 = h.indexOf("<tr"), e1;
        if (s1 != -1) {
            h = h.substring(s1 + 3);
            s1 = h.indexOf("<tr");
        }
        while (s1 != -1) {
            e1 = h.indexOf("</tr>", s1 + 3);
            if (e1 == -1)
                break;

            String one_row = h.substring(s1 + 3, e1);
            h = h.substring(e1 + 5);

            // 23 is the length of the time cell's opening tag. A row missing the cell or its
            // "</td>" gets an empty time. Cutting one_row past the cell makes the level and
            // outflow searches start after it.
            s1 = one_row.indexOf("<td class=\"bunkaGridu\">");
            if (s1 != -1) {
                e1 = one_row.indexOf("</td>", s1 + 23);
                if (e1 != -1) {
                    time = one_row.substring(s1 + 23, e1).replace("&nbsp;", " ").trim();
                    one_row = one_row.substring(e1 + 5);
                }
                else
                    time = "";
            }
            else
                time = "";
            // 22 here and 20 below are the lengths of the level and outflow span tags. Both values
            // stay text, with &nbsp; turned into spaces, and are empty when their span is absent.
            s1 = one_row.indexOf("<span id=\"hladinaLbl\">");
            if (s1 != -1) {
                e1 = one_row.indexOf("</span>", s1 + 22);
                if (e1 != -1) {
                    level = one_row.substring(s1 + 22, e1).replace("&nbsp;", " ").trim();
                    one_row = one_row.substring(e1 + 7);
                }
                else
                    level = "";
            }
            else
                level = "";
            s1 = one_row.indexOf("<span id=\"odtokLbl\">");
            if (s1 != -1) {
                e1 = one_row.indexOf("</span>", s1 + 20);
                if (e1 != -1) {
                    outflow = one_row.substring(s1 + 20, e1).replace("&nbsp;", " ").trim();
                    one_row = one_row.substring(e1 + 7);
                }
                else
                    outflow = "";
            }
            else
                outflow = "";

            ContentValues cv = new ContentValues();
            cv.put("id_nadrz", reservoirId);
            // An empty time stores 0. Any other text must match the pattern, or parse throws
            // ParseException, which ends the whole call and drops rows already collected.
            cv.put("datum", (("".equals(time)) ? 0 : timeDate.parse(time).getTime()));
            cv.put("hladina", level);
            cv.put("odtok", outflow);
            list.add(cv);

            s1 = h.indexOf("<tr");
        }

        return list;
    }

    /**
     * 37 is the length of the start marker, so the slice starts just past it. A missing marker or
     * "</table>" gives an empty array.
     */
    public ContentValues[] parseMeasurements() throws ParseException {

        List<ContentValues> list = new ArrayList<>();

        int s = html.indexOf("table cellspacing=\"0\" cellpadding=\"3\"");
        if (s == -1)
            return list.toArray(new ContentValues[0]);
        int e = html.indexOf("</table>", s + 37);
        if (e == -1)
            return list.toArray(new ContentValues[0]);

        return parseRows(html.substring(s + 37, e), list).toArray(new ContentValues[0]);
    }

    /**
     * Returns an empty ContentValues, without any of the keys, when the table start or end is
     * missing.
     */
    public ContentValues parseLevels() {

        String crown_level = "", overflow_level = "", max_level = "", reservoir_volume = "", levels_volume = "";

        int s = html.indexOf("<table class=\"tabulkaStaniceMereni\"");
        if (s == -1)
            return new ContentValues();
        int e = html.indexOf("</table>", s + 35);
        if (e == -1)
            return new ContentValues();

        String l = html.substring(s + 35, e);

        // koruna hraze n.m.
        int s1 = l.indexOf("<span id=\"korunaHrazeLbl\">"), e1;
        // Each label is searched from where the previous match ended, so the labels must appear in
        // this order. A missing label leaves its value empty and l unchanged. Offsets such as 26
        // are span tag lengths, and 12 is the length of "</span></td>".
        if (s1 != -1) {
            e1 = l.indexOf("</span></td>", s1 + 26);
            if (e1 != -1) {
                crown_level = l.substring(s1 + 26, e1).replace("&nbsp;", " ").trim();
                // Removes the unit from values longer than 8 characters. For example, "245,50 [m
                // n.m.]" becomes "245,50 " and later parses to 245.5, since parseDouble ignores
                // surrounding whitespace.
                if (crown_level.length() > 8)
                    crown_level = crown_level.replace("[m n.m.]", "");
                l = l.substring(e1 + 12);
            }
        }

        // kota prelivu n.m.
        s1 = l.indexOf("<span id=\"kotaPrelivuLbl\">");
        if (s1 != -1) {
            e1 = l.indexOf("</span></td>", s1 + 26);
            if (e1 != -1) {
                overflow_level = l.substring(s1 + 26, e1).replace("&nbsp;", " ").trim();
                if (overflow_level.length() > 8)
                    overflow_level = overflow_level.replace("[m n.m.]", "");
                l = l.substring(e1 + 12);
            }
        }

        // maximalni hladina n.m.
        s1 = l.indexOf("<span id=\"maxRetHladinaLbl\">");
        if (s1 != -1) {
            e1 = l.indexOf("</span></td>", s1 + 28);
            if (e1 != -1) {
                max_level = l.substring(s1 + 28, e1).replace("&nbsp;", " ").trim();
                if (max_level.length() > 8)
                    max_level = max_level.replace("[m n.m.]", "");
                l = l.substring(e1 + 12);
            }
        }

        // zasobni prostor
        s1 = l.indexOf("<span id=\"hladZasProstLbl\">");
        if (s1 != -1) {
            e1 = l.indexOf("</span></td>", s1 + 27);
            if (e1 != -1) {
                reservoir_volume = l.substring(s1 + 27, e1).replace("&nbsp;", " ").trim();
                if (reservoir_volume.length() > 8)
                    reservoir_volume = reservoir_volume.replace("[m n.m.]", "");
                l = l.substring(e1 + 12);
            }
        }

        // stale nadrzeni
        s1 = l.indexOf("<span id=\"hladStalNadtLbl\">");
        if (s1 != -1) {
            e1 = l.indexOf("</span></td>", s1 + 27);
            if (e1 != -1) {
                levels_volume = l.substring(s1 + 27, e1).replace("&nbsp;", " ").trim();
                if (levels_volume.length() > 8)
                    levels_volume = levels_volume.replace("[m n.m.]", "");
                l = l.substring(e1 + 12);
            }
        }

        // konverze na double
        double				cr_level = ("".equals(crown_level) || "-".equals(crown_level)) ? 0 : Double.parseDouble(crown_level.replace(",", ".")),
            ov_level = ("".equals(overflow_level) || "-".equals(overflow_level)) ? 0 : Double.parseDouble(overflow_level.replace(",", ".")),
            mx_level = ("".equals(max_level) || "-".equals(max_level)) ? 0 : Double.parseDouble(max_level.replace(",", ".")),
            re_volume = ("".equals(reservoir_volume) || "-".equals(reservoir_volume)) ? 0 : Double.parseDouble(reservoir_volume.replace(",", ".")),
            lv_volume = ("".equals(levels_volume) || "-".equals(levels_volume)) ? 0 : Double.parseDouble(levels_volume.replace(",", "."));

        // Empty or "-" values became 0. Other text had its decimal comma turned into a point, and
        // text parseDouble cannot read throws NumberFormatException.
        ContentValues cv = new ContentValues();
        cv.put("koruna_hraze", cr_level);
        cv.put("kota_prelivu", ov_level);
        cv.put("max_hladina", mx_level);
        cv.put("zasobni_prostor", re_volume);
        cv.put("stale_nadrzeni", lv_volume);

        return cv;
    }

}
