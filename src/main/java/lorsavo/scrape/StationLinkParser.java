/*
 * Collects station entries from a list of links. getStations cuts out the list by its fixed id,
 * and parseLinks turns each link into basin id, station id and decoded name, skipping names that
 * end in a dash.
 */
package lorsavo.scrape;

import android.content.ContentValues;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

public class StationLinkParser {

	private String html;
	private int id_povodi;

	public StationLinkParser(String html, int id_povodi) {
		this.html = html;
		this.id_povodi = id_povodi;
	}

	/**
	 * 25 is the length of the link prefix. The id is the query text before "&amp;z=vse\">", with
	 * &amp; decoded to &. The name is HTML-decoded.
	 */
	private List<ContentValues> parseLinks(String h, List<ContentValues> list) {

		String id_nadrze, nazev_nadrze;

		int s1, e1;

		// Every link is parsed, including the first. Each pass cuts h past "</a></li>", and a link
		// without that close tag ends the loop.
		while ((s1 = h.indexOf("<li><a href=\"Mereni.aspx?")) != -1)
        {

			e1 = h.indexOf("</a></li>", s1 + 25);
			if (e1 == -1)
				break;

			String one_link = h.substring(s1 + 25, e1);
			h = h.substring(e1 + 9);

			// id nadrze
			e1 = one_link.indexOf("&amp;z=vse\">");
			// A link without this suffix gets an empty id and its whole remaining text as the
			// name.
			if (e1 != -1) {
				id_nadrze = one_link.substring(0, e1).replace("&amp;", "&").trim();
				one_link = one_link.substring(e1 + 12);
			}
			else
				id_nadrze = "";
			nazev_nadrze = Html.fromHtml(one_link.replace("&nbsp;", " ").trim()).toString();

            // nadrze, jejichz nazev konci pomlckou, se preskakuji
            char lastChar = nazev_nadrze.isEmpty() ? ' ' : nazev_nadrze.charAt(nazev_nadrze.length() - 1);

            if ('-' != lastChar) {
                ContentValues cv = new ContentValues();
                cv.put("id_povodi", id_povodi);
                cv.put("id_nadrz", id_nadrze);
                cv.put("nazev", nazev_nadrze);
                list.add(cv);
            }

		}

		return list;
	}

	public ContentValues[] getStations() {

		List<ContentValues> list = new ArrayList<>();

		// 39 is the length of the opening ul tag. A missing start or "</ul>" gives an empty array.
		int s = html.indexOf("<ul id=\"ContentPlaceHolder1_StaniceBL\">");
		if (s == -1)
			return list.toArray(new ContentValues[0]);
		int e = html.indexOf("</ul>", s + 39);
		if (e == -1)
			return list.toArray(new ContentValues[0]);

		return parseLinks(html.substring(s + 39, e), list).toArray(new ContentValues[0]);
	}

}
