package lorsavo.scrape;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Scrapes one reservoir page of the list layout (mereni_<id>.htm): measurement rows from the
 * table "seznamMereni", fixed reservoir levels from the table "kotyNadrze".
 *
 * <pre>
 * &lt;table class="seznamMereni"&gt;
 * &lt;tr&gt;&lt;th&gt;Datum&lt;/th&gt;&lt;th&gt;Hladina&lt;/th&gt;&lt;th&gt;Odtok&lt;/th&gt;&lt;/tr&gt;
 * &lt;tr&gt;&lt;td class="datum"&gt;09.05.2025 14:00&lt;/td&gt;&lt;td class="hladina"&gt;394,12&lt;/td&gt;&lt;td class="odtok"&gt;4,50&lt;/td&gt;&lt;/tr&gt;
 * &lt;/table&gt;
 * &lt;table class="kotyNadrze"&gt;
 * &lt;tr&gt;&lt;th&gt;Koruna hráze [m n.m.]&lt;/th&gt;&lt;td id="korunaHraze"&gt;398,60&lt;/td&gt;&lt;/tr&gt; ... kotaPrelivu, maxHladina,
 * zasobniProstor, staleNadrzeni
 * &lt;/table&gt;
 * </pre>
 */
public class MeasurementListParser {

	private String html;
	private String reservoirId;
	private SimpleDateFormat timeDate;

	public MeasurementListParser(String html, String reservoirId) {
		this.html = html;
		this.reservoirId = reservoirId;
		// Same pattern, locale and default zone as MeasurementTableParser.
		timeDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
	}

	/**
	 * Text of the first cell opened by the marker, "" when the marker or its </td> is missing.
	 * length is the length of the marker.
	 */
	private String cell(String h, String marker, int length) {
		int s1 = h.indexOf(marker);
		if (s1 == -1)
			return "";
		int e1 = h.indexOf("</td>", s1 + length);
		if (e1 == -1)
			return "";
		return h.substring(s1 + length, e1).replace("&nbsp;", " ").trim();
	}

	/**
	 * The first <tr> is the header and is skipped. Parsing stops at the first row with no closing
	 * </tr>. The offsets 3 and 5 are the lengths of "<tr" and "</tr>".
	 */
	private List<ContentValues> parseRows(String h, List<ContentValues> list) throws ParseException {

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

			// 18, 20 and 18 are the lengths of the three cell markers. A missing cell becomes an
			// empty string; the row is still kept.
			String time = cell(one_row, "<td class=\"datum\">", 18);
			String level = cell(one_row, "<td class=\"hladina\">", 20);
			String outflow = cell(one_row, "<td class=\"odtok\">", 18);

			ContentValues cv = new ContentValues();
			cv.put("id_nadrz", reservoirId);
			// An empty time is stored as 0; a time not matching the pattern throws ParseException.
			cv.put("datum", (("".equals(time)) ? 0 : timeDate.parse(time).getTime()));
			// Level and outflow are stored as text, not numbers.
			cv.put("hladina", level);
			cv.put("odtok", outflow);
			list.add(cv);

			s1 = h.indexOf("<tr");
		}

		return list;
	}

	public ContentValues[] parseMeasurements() throws ParseException {

		List<ContentValues> list = new ArrayList<>();

		// 27 is the length of this marker. With no table, or no closing tag, the result is an
		// empty array, never null.
		int s = html.indexOf("<table class=\"seznamMereni\"");
		if (s == -1)
			return list.toArray(new ContentValues[0]);
		int e = html.indexOf("</table>", s + 27);
		if (e == -1)
			return list.toArray(new ContentValues[0]);

		return parseRows(html.substring(s + 27, e), list).toArray(new ContentValues[0]);
	}

	// "" a "-" znamena neuvedeno, desetinna carka je povolena
	private double toDouble(String value) {
		return ("".equals(value) || "-".equals(value)) ? 0 : Double.parseDouble(value.replace(",", "."));
	}

	public ContentValues parseLevels() {

		// 25 is the length of the table marker. Without the table or its closing tag, an empty
		// ContentValues is returned, so none of the level columns get written.
		int s = html.indexOf("<table class=\"kotyNadrze\"");
		if (s == -1)
			return new ContentValues();
		int e = html.indexOf("</table>", s + 25);
		if (e == -1)
			return new ContentValues();

		String l = html.substring(s + 25, e);

		// 21, 21, 20, 24 and 23 are the lengths of the cell markers.
		ContentValues cv = new ContentValues();
		cv.put("koruna_hraze", toDouble(cell(l, "<td id=\"korunaHraze\">", 21)));
		cv.put("kota_prelivu", toDouble(cell(l, "<td id=\"kotaPrelivu\">", 21)));
		cv.put("max_hladina", toDouble(cell(l, "<td id=\"maxHladina\">", 20)));
		cv.put("zasobni_prostor", toDouble(cell(l, "<td id=\"zasobniProstor\">", 24)));
		cv.put("stale_nadrzeni", toDouble(cell(l, "<td id=\"staleNadrzeni\">", 23)));

		return cv;
	}

}
