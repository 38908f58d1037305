package lorsavo.scrape;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.provider.ReservoirContract;

import cz.calvotra.lorsavo.aktivity.NadrzeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads the reservoir list of one basin and stores the reservoirs not stored yet.
 */
public class NadrzeLoader {

	private Context context;

	public NadrzeLoader(Context context) {
		this.context = context;
	}

	/**
	 * Basin type 1 uses the SmartPhone/Stanice.aspx list of links; every other type uses the
	 * station select of stanice.htm. Same connection settings as ReservoirSync. Any IOException
	 * becomes NadrzeFetchException.
	 */
	private String fetchList(int id_povodi) throws NadrzeFetchException {
		String ret = "";
		try {
			String address;
			if (NadrzeActivity.povodiTypes[id_povodi] == 1)
				address = NadrzeActivity.povodiUrls[id_povodi] + "SmartPhone/Stanice.aspx";
			else
				address = NadrzeActivity.povodiUrls[id_povodi] + "stanice.htm";
			HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
			c.setReadTimeout(10000);
			c.setConnectTimeout(15000);
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();

			InputStream is = c.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) sb.append(line);
			rd.close();
			ret = sb.toString();
		}
		catch (IOException e) {
			throw new NadrzeFetchException();
		}
		return ret;
	}

	/**
	 * ParseException is declared for the receiver; neither station parser throws it now.
	 */
	public void load(int idPovodi) throws NadrzeFetchException, ParseException {

		String page = fetchList(idPovodi);

		ContentValues[] stations;
		if (NadrzeActivity.povodiTypes[idPovodi] == 1)
			stations = new StationLinkParser(page, idPovodi).getStations();
		else
			stations = new StationListParser(page, idPovodi).getStations();

		// Uz ulozene nadrze povodi se nevkladaji znovu, ulozene koty (informace_stazeny) zustanou
		Set<String> stored = new HashSet<String>();
		Cursor c = context.getContentResolver().query(
			ReservoirContract.reservoirsUri,
			new String[] { "id_nadrz" },
			"id_povodi = ?",
			new String[] { String.valueOf(idPovodi) },
			null
		);
		if (c != null) {
			while (c.moveToNext())
				stored.add(c.getString(0));
			c.close();
		}

		// The set also drops a station listed twice on the same page.
		List<ContentValues> fresh = new ArrayList<ContentValues>();
		for (ContentValues station : stations) {
			if (stored.add(station.getAsString("id_nadrz")))
				fresh.add(station);
		}

		// Called even with an empty array: the provider broadcasts NADRZE_UPDATED, which ends
		// the loading state of the list.
		context.getContentResolver().bulkInsert(
			ReservoirContract.reservoirsUri,
			fresh.toArray(new ContentValues[0])
		);
	}

}
