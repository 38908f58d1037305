/*
 * Collects station entries from the options of a select element. getStations finds the select tag
 * in either of two spellings, and parseOptions turns each option into basin id, station id and
 * name.
 */
package lorsavo.scrape;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class StationListParser {

	private String html;
	private int id_povodi;

	public StationListParser(String html, int id_povodi) {
		this.html = html;
		this.id_povodi = id_povodi;
	}

	/**
	 * The first option is consumed before the loop, so it never yields an entry. Each later option
	 * runs up to "</option>": the id is the text before the first "\">" and the name is the text
	 * after it, with only &nbsp; decoded.
	 */
	private List<ContentValues> parseOptions(String h, List<ContentValues> list) {

		String id_nadrze, nazev_nadrze;

		int s1 = h.indexOf("<option value=\"");
        int e1;
		if (s1 != -1) {
			h = h.substring(s1 + 15);
			s1 = h.indexOf("<option value=\"");
		}
		while (s1 != -1) {

			e1 = h.indexOf("</option>", s1 + 15);
			if (e1 == -1)
				break;

			String one_option = h.substring(s1 + 15, e1);
			h = h.substring(e1 + 9);

			e1 = one_option.indexOf("\">");
			if (e1 != -1) {
				id_nadrze = one_option.substring(0, e1);
				one_option = one_option.substring(e1 + 2);
			}
			else
				id_nadrze = "";
			nazev_nadrze = one_option.replace("&nbsp;", " ").trim();

			ContentValues cv = new ContentValues();
			cv.put("id_povodi", id_povodi);
			cv.put("id_nadrz", id_nadrze);
			cv.put("nazev", nazev_nadrze);
			list.add(cv);

			s1 = h.indexOf("<option value=\"");
		}

		return list;
	}

	public ContentValues[] getStations() {

		List<ContentValues> list = new ArrayList<>();

		// The two spellings differ only in the case of onChange and are both 130 characters long,
		// so one offset skips past whichever matched. A missing tag or "</select>" gives an empty
		// array.
		int s = html.indexOf("<select name=\"StaniceSelect\" class=text1 onChange=\"javascript:Zmena(this.form.StaniceSelect);this.form.StaniceSelect.value='nic'\">");
        if (s == -1)
        {
            s = html.indexOf("<select name=\"StaniceSelect\" class=text1 onchange=\"javascript:Zmena(this.form.StaniceSelect);this.form.StaniceSelect.value='nic'\">");
            if (s == -1)
                return list.toArray(new ContentValues[0]);
        }
		int e = html.indexOf("</select>", s + 130);
		if (e == -1)
			return list.toArray(new ContentValues[0]);

		return parseOptions(html.substring(s + 130, e), list).toArray(new ContentValues[0]);
	}

}
