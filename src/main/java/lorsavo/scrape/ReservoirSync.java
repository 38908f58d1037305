/*
 * Downloads one reservoir's measurement page, parses it and stores the results through the content
 * resolver. syncReservoir fetches the page and then queries the reservoir row to see whether the
 * fixed levels are still missing. A parser chosen by the basin type yields the measurements, and
 * the levels too when still needed. The levels update the reservoir row, and the measurements are
 * bulk-inserted into the levels table. Both the fetch and the parse index
 * NadrzeActivity.povodiTypes and povodiUrls by id_povodi, so it must be a valid index.
 */
package lorsavo.scrape;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.provider.LevelContract;
import app.provider.ReservoirContract;

import cz.calvotra.lorsavo.aktivity.NadrzeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

public class ReservoirSync {

	private Context context;

	public ReservoirSync(Context context) {
		this.context = context;
	}

	/**
	 * Type 1 basins use the "SmartPhone/Mereni.aspx?" page and all other types use
	 * "mereni_<id>.htm". Connecting times out after 15 seconds and each read after 10. Lines are
	 * joined without line breaks. Any IOException becomes HladinyFetchException without its cause.
	 */
	private String fetchPage(String id_nadrz, int id_povodi) throws HladinyFetchException {
        String ret = "";
		try {
            int type = NadrzeActivity.povodiTypes[id_povodi];
            HttpURLConnection c;
		    if (type == 0)
            {
                c = (HttpURLConnection)((new URL(NadrzeActivity.povodiUrls[id_povodi] + "mereni_" + id_nadrz + ".htm").openConnection()));
                c.setReadTimeout(10000);
                c.setConnectTimeout(15000);
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.connect();
            }
            else if (type == 1)
            {
                c = (HttpURLConnection)((new URL(NadrzeActivity.povodiUrls[id_povodi] + "SmartPhone/Mereni.aspx?" + id_nadrz).openConnection()));
                c.setReadTimeout(10000);
                c.setConnectTimeout(15000);
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.connect();
            }
            else
            {
                c = (HttpURLConnection)((new URL(NadrzeActivity.povodiUrls[id_povodi] + "mereni_" + id_nadrz + ".htm").openConnection()));
                c.setReadTimeout(10000);
                c.setConnectTimeout(15000);
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.connect();
            }

            InputStream  is = c.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) sb.append(line);
			ret = sb.toString();
		}
		catch (IOException e) {
			throw new HladinyFetchException();
		}
		return ret;
	}

	/**
	 * Returns the number of measurement rows inserted, or 0 when the page gave none. The page is
	 * fetched before any database access, so a network failure changes nothing stored. A
	 * ParseException from the measurement parser also stops before the update.
	 */
	public int syncReservoir(String id_nadrz, int id_povodi) throws ParseException, HladinyFetchException {

        boolean downloaded = false;

		String page = fetchPage(id_nadrz, id_povodi);

		Cursor nadrze = context.getContentResolver().query(
			ReservoirContract.reservoirsUri,
			ReservoirContract.reservoirProjection,
			"id_povodi = ? AND id_nadrz = ?",
			new String[] {
				String.valueOf(id_povodi),
				id_nadrz
			},
			"_id DESC"
		);
		// With "_id DESC", a duplicated basin and id pair is judged by its highest _id row. No row
		// at all leaves downloaded false, so the levels are parsed and the update still runs.
		if (nadrze.getCount() > 0)
        {
            nadrze.moveToFirst();
            if (nadrze.getInt(nadrze.getColumnIndex("informace_stazeny")) == 1)
                downloaded = true;
        }
        nadrze.close();

        ContentValues nad = null;
        ContentValues[] meas;

        int type = NadrzeActivity.povodiTypes[id_povodi];
        // Only type 1 uses MeasurementTableParser; the type 0 and fallback branches are identical.
        if (type == 0)
        {
            MeasurementListParser mlp = new MeasurementListParser(page, id_nadrz);
            meas = mlp.parseMeasurements();
            if (!downloaded)
                nad = mlp.parseLevels();
        }
        else if (type == 1)
        {
            MeasurementTableParser mtp = new MeasurementTableParser(page, id_nadrz);
            meas = mtp.parseMeasurements();
            if (!downloaded)
                nad = mtp.parseLevels();
        }
        else
        {
            MeasurementListParser mlp = new MeasurementListParser(page, id_nadrz);
            meas = mlp.parseMeasurements();
            if (!downloaded)
                nad = mlp.parseLevels();
        }

		// The flag goes into the same update as the levels, so later syncs skip parsing them. The
		// update matches the same basin and id as the query above.
		if (!downloaded) {
			nad.put("informace_stazeny", true);
			context.getContentResolver().update(
				ReservoirContract.reservoirsUri,
				nad,
				"id_povodi = ? AND id_nadrz = ?",
				new String[] { String.valueOf(id_povodi), id_nadrz }
			);
		}

		if (meas.length > 0)
			return context.getContentResolver().bulkInsert(
				LevelContract.levelsUri, meas
			);
		else
			return 0;

	}

}
