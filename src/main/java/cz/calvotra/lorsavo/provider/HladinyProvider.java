/*
 * Stores reservoir water-level readings, reservoir details and the user's watched reservoirs in a
 * local SQLite database, and exposes the three tables, plus a joined view of readings and
 * reservoir details, through content URIs. Each call goes through uriMatcher to pick a table, and
 * for single-row URIs the numeric path segment is added as an extra "_id = ?" condition.
 * bulkInsert on the readings URI stores only readings newer than those already saved for one
 * reservoir. It then records the new maxima against that reservoir's watch row and sets the
 * exceedance flags. Watch-list changes and level syncs send app broadcasts that update other
 * screens, the widget and the notification receiver.
 */
package cz.calvotra.lorsavo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cz.calvotra.lorsavo.receiver.NotificationReceiver;
import cz.calvotra.lorsavo.widget.NadrzeWidget;

import app.provider.ReservoirContract;
import app.provider.WatchContract;
import app.provider.LevelContract;

import java.util.Date;

public class HladinyProvider extends ContentProvider {
	/**
	 * Created in onCreate and shared by every query, insert, update and delete; the database is
	 * opened lazily on first use.
	 */
	private SQLiteOpenHelper dbHelper;
	private static final UriMatcher uriMatcher;
	/**
	 * Match codes: even values select a whole table, the following odd value selects one row by
	 * _id, and HLADINY_NADRZE selects the joined read-only view.
	 */
	private static final int HLADINA = 0;
	private static final int HLADINA_ID = 1;
	private static final int NADRZ = 2;
	private static final int NADRZ_ID = 3;
	private static final int SLEDOVANI = 4;
	private static final int SLEDOVANI_ID = 5;
	private static final int HLADINY_NADRZE = 6;
	
	/**
	 * Creates and migrates the "lorsavo" database at schema version 2.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper{

		DatabaseHelper(Context context) {
			super(context, "lorsavo", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Level and outflow are stored as text exactly as received, so they may hold "", "-"
			// or a decimal comma; bulkInsert parses them when it computes maxima.
			db.execSQL("CREATE TABLE hladiny" +
					" (_id INTEGER PRIMARY KEY," +
					"id_nadrz TEXT NOT NULL," +
					"datum INTEGER NOT NULL," +
					"hladina TEXT NOT NULL," +
					"odtok TEXT NOT NULL," +
					"ulozeno INTEGER NOT NULL);");
			db.execSQL("CREATE TABLE nadrze" +
					" (_id INTEGER PRIMARY KEY," +
					"id_povodi INTEGER NOT NULL," +
					"id_nadrz TEXT NOT NULL," +
					"nazev TEXT NOT NULL," +
					"koruna_hraze DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"kota_prelivu DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"max_hladina DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"zasobni_prostor DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"stale_nadrzeni DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"informace_stazeny BOOLEAN NOT NULL DEFAULT 0," +
					"ulozeno INTEGER NOT NULL);");
			// Here hladina and odtok are per-reservoir limits compared against incoming readings,
			// poradi is the position in the watch list, and typ_prekroceni records which limit was
			// reached.
			db.execSQL("CREATE TABLE sledovani" +
					" (_id INTEGER PRIMARY KEY," +
					"id_povodi INTEGER NOT NULL," +
					"id_nadrz TEXT NOT NULL," +
					"nazev_nadrze TEXT NOT NULL," +
					"hladina DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"odtok DECIMAL(8,3) NOT NULL DEFAULT 0," +
					"posledni_kontrola INTEGER NOT NULL," +
					"notifikace BOOLEAN NOT NULL DEFAULT 0," +
					"typ_prekroceni INTEGER NOT NULL DEFAULT 0," +
					"poradi INTEGER NOT NULL DEFAULT 0," +
					"nacitani BOOLEAN NOT NULL DEFAULT 0," +
					"ulozeno INTEGER NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version-1 database lacks the nacitani column that onCreate now creates, so only
			// that step is needed to reach version 2.
			if (oldVersion <= 1 && newVersion > 1)
				db.execSQL("ALTER TABLE sledovani ADD COLUMN nacitani BOOLEAN NOT NULL DEFAULT 0;");
		}
		
	}
	
	static{
		// "#" matches one numeric path segment, so "sledovani/5" gives SLEDOVANI_ID while
		// "sledovani/abc" gives NO_MATCH.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "hladiny", HLADINA);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "hladiny/#", HLADINA_ID);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "nadrze", NADRZ);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "nadrze/#", NADRZ_ID);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "sledovani", SLEDOVANI);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "sledovani/#", SLEDOVANI_ID);
		uriMatcher.addURI("cz.calvotra.lorsavo.provider", "hladinyNadrze", HLADINY_NADRZE);
	}

	//Pomocné funkce
	private static String[] copyWithLength(String[] copy, int newLength){
		// Copies the first min(copy.length, newLength) entries; any slots beyond the source length
		// stay null.
		String[] out = new String[newLength];
		int copyLength = copy.length;
		for(int i = 0; i < Math.min(copyLength, newLength); i++)
			if (i < copyLength)
				out[i] = copy[i];
			else
				out[i] = null;
		return out;
	}
	
	private String[] appendArg(String[] args, String arg){
		String[] out;
		
		// With null args the result holds only arg, matching a selection that had no placeholders.
		if(args != null)
			out = copyWithLength(args, args.length + 1);
		else
			out =new String[1];
		// The new argument goes last so it lines up with the "_id = ?" that appendCondition places
		// last; for example, args ["100"] and id "7" give ["100", "7"] for "datum > ? AND _id =
		// ?".
		out[out.length - 1] = arg;
		return out;
	}
	
	private String appendCondition(String baseCondition, String field){
		String condition = field + " = ?";
		
		// A null or empty selection yields just "field = ?", with no leading AND.
		if(baseCondition != null && !baseCondition.equals(""))
			condition  = baseCondition + " AND " + condition;
		return condition;
	}
	
	private long latestDatum(String id_nadrz){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Sorting by datum descending with limit 1 returns the single newest reading of this
		// reservoir.
		Cursor c = db.query("hladiny", new String[]{"datum"}, "id_nadrz = ?", new String[]{id_nadrz}, null, null, "datum DESC", "1");
		
		if(c.moveToFirst()){
			long out = c.getLong(0);
			c.close();
			return out;
		}
		c.close();
		// -1 means no stored reading, so every incoming datum compares as newer.
		return -1;
	}
	
	private long maxOrder(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The aggregate returns a row even for an empty table, and insert adds 1 to the result to
		// get the next poradi.
		Cursor c = db.rawQuery("SELECT MAX(poradi) FROM sledovani;", null);
		
		if(c.moveToFirst()){
			long out = c.getLong(0);
			c.close();
			return out;
		}
		c.close();
		return 1;
	}
	
	private void broadcastHladinyUpdated(String id_nadrz){
		Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
		// setPackage keeps the broadcast inside this app's own package.
		intent.setPackage("cz.calvotra.lorsavo");
		intent.putExtra("extraIdNadrz", id_nadrz);
		getContext().sendBroadcast(intent);
	}
	
	private void broadcastNadrzeUpdated(){
		Intent intent = new Intent("cz.calvotra.lorsavo.action.NADRZE_UPDATED");
		intent.setPackage("cz.calvotra.lorsavo");
		getContext().sendBroadcast(intent);
	}
	
	private void broadcastNotificationUpdated(String id_nadrz){
		Intent intent = new Intent ("cz.calvotra.lorsavo.action.HLADINY_NOTIFICATION_UPDATED");
		intent.putExtra("extraIdNadrz", id_nadrz);
		// The notification and widget broadcasts are explicit intents aimed at one receiver class,
		// and they are skipped when no context is available.
		if (getContext() != null){
			intent.setClass(getContext(), NotificationReceiver.class);
			getContext().sendBroadcast(intent);
		}
	}
	
	private void broadcastSledovaniUpdated(){
		Intent intent = new Intent("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
		intent.setPackage("cz.calvotra.lorsavo");
		getContext().sendBroadcast(intent);
	}
	
	private void broadcastWidgetUpdate(String id_nadrz){
		Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_WIDGET_UPDATE");
		if(id_nadrz != null)
			intent.putExtra("extraIdNadrz", id_nadrz);
		if (getContext() != null){
			intent.setClass(getContext(), NadrzeWidget.class);
			getContext().sendBroadcast(intent);
		}
	}
	
	/**
	 * Returns how many rows were actually inserted; each row is inserted separately through
	 * insert, so every row gets its own ulozeno timestamp.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int out = 0;
		long newestDatum;
		double max_hladina, max_odtok;
		double add;
		int notification;
		long latest = -1;
		switch (uriMatcher.match(uri)) {
			// Expects a non-empty batch for a single reservoir: id_nadrz, the latest stored datum
			// and the sledovani row are all taken from values[0]. Only rows with datum strictly
			// newer than the stored latest are inserted. The level and outflow maxima and newestDatum
			// cover only those rows.
			case HLADINA:
				//Nejnovější záznam v databázi
				if (values.length > 0)
					latest = latestDatum(values[0].getAsString("id_nadrz"));
				//Iterace nad hodnotami
				newestDatum = -1;
				// Both maxima start at -1, and unparseable values also count as -1, so they can
				// never raise a maximum.
				max_hladina = -1;
				max_odtok = -1;
				for(ContentValues value : values)
					if (value.getAsLong("datum") > latest){
						//V případě více nové záznamy vztáhnutím nejvyšších odtoků / hladin
							//Maximální hladina
							if (!"".equals(value.getAsString("hladina")) && !"-".equals(value.getAsString("hladina")))
								add = Double.parseDouble(value.getAsString("hladina").replace(",", "."));
							else 
								add = -1;
							if (add > max_hladina)
								max_hladina = add;
							//Maximální odtok 
							if (!"".equals(value.getAsString("odtok")) && !"-".equals(value.getAsString("odtok")))
								add = Double.parseDouble(value.getAsString("odtok").replace(",", "."));
							else 
								add = -1;
							if (add > max_odtok)
								max_odtok = add;
							//Nejnovější kontrola
							if (value.getAsLong("datum") > newestDatum)
								newestDatum = value.getAsLong("datum");
							//Ignoruje staré hodnoty a ukládá nové
						if (insert(uri, value) != null)
							out = out + 1;
					}
				//Uložení hodnot do hlavního sledování vybrané nádrže
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// The watch row is found by the reservoir id of the first value; if the reservoir
				// is not watched, only the broadcasts below happen.
				Cursor c = db.query("sledovani", WatchContract.watchProjection, "id_nadrz = ?", new String[]{values[0].getAsString("id_nadrz")}, null, null, null);
				if (c.getCount() != 0){
					//Nastavení hodnot k uložení
					ContentValues cvLevels = new ContentValues();
					// The loading flag is cleared on every sync, even when no new readings
					// arrived.
					cvLevels.put("nacitani", false);
					// newestDatum stays -1 when nothing newer was inserted. In that case
					// posledni_kontrola and the exceedance flags keep their old values.
					if (newestDatum > -1){
						//Nalezení uložených maxim
						c.moveToFirst();
						// These are the user's limits from the watch row, not earlier readings.
						double found_hladina = c.getDouble(c.getColumnIndex("hladina"));
						double found_odtok = c.getDouble(c.getColumnIndex("odtok"));
						cvLevels.put("ulozeno", new Date().getTime());
						cvLevels.put("posledni_kontrola", newestDatum);
						notification = 0;
						//Detekce překročení maxima hladiny
						if (found_hladina > 0 && found_hladina <= max_hladina){
							cvLevels.put("notifikace", true);
							notification = 1;
						}
						//Detekce překročení maxima odtoku
						if (found_odtok > 0 && found_odtok <= max_odtok){
							cvLevels.put("notifikace", true);
							if (notification == 0)
								notification = 2;
							else
								notification = 3;
						}
						cvLevels.put("typ_prekroceni", notification);
					}
					// Updates every watch row with this reservoir id.
					db.update("sledovani", cvLevels, "id_nadrz = ?", new String[]{values[0].getAsString("id_nadrz")});
				}
				c.close();
				
				//Broadcasty potřebné po sesynchronizování hladin
				broadcastHladinyUpdated(values[0].getAsString("id_nadrz"));
				// The widget and notification receivers get the reservoir id so they can refresh
				// that one entry.
				broadcastWidgetUpdate(values[0].getAsString("id_nadrz"));
				//Broadcast potřebný k poslání notifikace
				broadcastNotificationUpdated(values[0].getAsString("id_nadrz"));
			break;
			// Reservoir rows are inserted as given, with no duplicate check, and one broadcast
			// follows the whole batch.
			case NADRZ:
				for (ContentValues value : values){
					if (insert(uri, value) != null)
						out = out + 1; 
				}
				broadcastNadrzeUpdated();
			break;
			case SLEDOVANI:
				for (ContentValues value : values){
					if (insert(uri, value) != null)
						out = out + 1; 
				}
				// The widget update passes no reservoir id because the list of watched reservoirs
				// itself may have changed.
				broadcastSledovaniUpdated();
				broadcastWidgetUpdate(null);
			break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return out;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String id;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int out = 0;
		String condition;
		switch (uriMatcher.match(uri)) {
			case HLADINA:
				out = db.delete("hladiny", selection, selectionArgs);
			break;
			case HLADINA_ID:
				// Segment 0 is the table name and segment 1 is the numeric id that uriMatcher
				// accepted.
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				out = db.delete("hladiny", condition, appendArg(selectionArgs, id));
			break;
			case NADRZ:
				out = db.delete("nadrze", selection, selectionArgs);
			break;
			case NADRZ_ID:
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				out = db.delete("nadrze", condition, appendArg(selectionArgs, id));
			break;
			case SLEDOVANI:
				SQLiteDatabase rdb = dbHelper.getReadableDatabase();
				// Finds the lowest poradi among the rows about to be deleted; this must happen
				// before the delete, while those rows still exist.
				Cursor rc = rdb.query("sledovani", new String[]{"poradi"}, selection, selectionArgs, null, null, "poradi ASC", "1");
				if (rc.moveToFirst()){
					long order_compare = rc.getLong(0) + 1;
					// Closes the gap in the order: with positions 1 to 4 and the row at 2 matched,
					// order_compare is 3 and rows 3 and 4 become 2 and 3, and the delete then
					// leaves 1, 2, 3.
					db.execSQL("UPDATE sledovani SET poradi = poradi - 1 WHERE poradi >= " + order_compare);
				}
				rc.close();
				out = db.delete("sledovani", selection, selectionArgs);
				//Broadcasty po odstranění ze sledování
				broadcastSledovaniUpdated();
				broadcastWidgetUpdate(null);
			break;
			case SLEDOVANI_ID:
				// Unlike the selection-based case, deleting by _id does not renumber poradi.
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				out = db.delete("sledovani", condition, appendArg(selectionArgs, id));
				//Broadcasty po odstranění ze sledování
				broadcastSledovaniUpdated();
				broadcastWidgetUpdate(null);
			break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return out;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case HLADINA:
				return "vnd.android.cursor.dir/vnd.cz.calvotra.lorsavo.hladiny";
			case HLADINA_ID:
				return "vnd.android.cursor.item/vnd.cz.calvotra.lorsavo.hladiny";
			case NADRZ:
				return "vnd.android.cursor.dir/vnd.cz.calvotra.lorsavo.nadrze";
			case NADRZ_ID:
				return "vnd.android.cursor.item/vnd.cz.calvotra.lorsavo.nadrze";
			case SLEDOVANI:
				return "vnd.android.cursor.dir/vnd.cz.calvotra.lorsavo.sledovani";
			case SLEDOVANI_ID:
				return "vnd.android.cursor.item/vnd.cz.calvotra.lorsavo.sledovani";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (uriMatcher.match(uri)) {
			case HLADINA:
				//Uloží čas aktualizace do databáze
				values.put("ulozeno", new Date().getTime());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				id = db.insert("hladiny", null, values);
				// SQLiteDatabase.insert returns -1 on failure, and that case is reported as a null
				// URI.
				if (id > 0)
					return ContentUris.withAppendedId(LevelContract.levelsUri, id);
				return null;
			case NADRZ:
				//Uloží čas aktualizace do databáze
				values.put("ulozeno", new Date().getTime());
				db = dbHelper.getWritableDatabase();
				id = db.insert("nadrze", null, values);
				if (id > 0)
					return ContentUris.withAppendedId(ReservoirContract.reservoirsUri, id);
				return null;
			// A new watch entry always goes to the end of the list: if the current largest poradi
			// is 4, it gets 5.
			case SLEDOVANI:
				//Uloží čas aktualizace do databáze
				values.put("ulozeno", new Date().getTime());
				//Nastavení další pozice ve sledování
				values.put("poradi", maxOrder() + 1);
				db = dbHelper.getWritableDatabase();
				id = db.insert("sledovani", null, values);
				if (id > 0)
					return ContentUris.withAppendedId(WatchContract.watchUri, id);
				return null;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened on the first query or write.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String id, order, condition;
		Cursor c;
		switch (uriMatcher.match(uri)) {
			case HLADINA:
				order = sortOrder;
				// Without a caller sort, readings and reservoirs come newest row id first, while
				// watch entries come in ascending row id order.
				if ((sortOrder == null || sortOrder.equals("")))
					order = "_id DESC";
				c = db.query("hladiny", projection, selection, selectionArgs, null, null, order);
			break;
			case HLADINA_ID:
				order = sortOrder;
				if ((sortOrder == null || sortOrder.equals("")))
					order = "_id DESC";
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				c = db.query("hladiny", projection, condition, appendArg(selectionArgs, id), null, null, order);
			break;
			case NADRZ:
				order = sortOrder;
				if ((sortOrder == null || sortOrder.equals("")))
					order = "_id DESC";
				c = db.query("nadrze", projection, selection, selectionArgs, null, null, order);
			break;
			case NADRZ_ID:
				order = sortOrder;
				if ((sortOrder == null || sortOrder.equals("")))
					order = "_id DESC";
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				c = db.query("nadrze", projection, condition, appendArg(selectionArgs, id), null, null, order);
			break;
			case SLEDOVANI:
				order = sortOrder;
				if ((sortOrder == null || sortOrder.equals("")))
					order = "_id ASC";
				c = db.query("sledovani", projection, selection, selectionArgs, null, null, order);
			break;
			case SLEDOVANI_ID:
				order = sortOrder;
				if ((sortOrder == null || sortOrder.equals("")))
					order = "_id ASC";
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				c = db.query("sledovani", projection, condition, appendArg(selectionArgs, id), null, null, order);
			break;
			// The projection and sortOrder arguments are not used here; the columns and the
			// newest-reading-first order are fixed. Any caller selection is ANDed after the join
			// condition, so a column that exists in both tables, such as id_nadrz, must be
			// qualified with its table name.
			case HLADINY_NADRZE:
				//Hladiny spojené s údaji o nádrži, od nejnovějších
				c = db.rawQuery("SELECT hladiny._id" +
						", hladiny.id_nadrz" +
						", hladiny.datum" +
						", hladiny.hladina" +
						", hladiny.odtok" +
						", nadrze.koruna_hraze" +
						", nadrze.kota_prelivu" +
						", nadrze.max_hladina" +
						", nadrze.zasobni_prostor" +
						", nadrze.stale_nadrzeni" +
						" FROM hladiny, nadrze" +
						" WHERE hladiny.id_nadrz = nadrze.id_nadrz" + (selection == null ? "" : " AND " + selection) + " ORDER BY hladiny.datum DESC"
			, selectionArgs);
			break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String id;
		int out = 0;
		String condition;
		switch (uriMatcher.match(uri)) {
			case HLADINA:
				out = db.update("hladiny", values, selection, selectionArgs);
			break;
			case HLADINA_ID:
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				out = db.update("hladiny", values, condition, appendArg(selectionArgs, id));
			break;
			case NADRZ:
				out = db.update("nadrze", values, selection, selectionArgs);
			break;
			case NADRZ_ID:
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				out = db.update("nadrze", values, condition, appendArg(selectionArgs, id));
			break;
			case SLEDOVANI:
				out = db.update("sledovani", values, selection, selectionArgs);
				// The broadcasts are sent even when no row matched the selection.
				broadcastSledovaniUpdated();
				broadcastWidgetUpdate(null);
			break;
			case SLEDOVANI_ID:
				id = uri.getPathSegments().get(1);
				condition = appendCondition(selection, "_id");
				out = db.update("sledovani", values, condition, appendArg(selectionArgs, id));
				broadcastSledovaniUpdated();
				broadcastWidgetUpdate(null);
			break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return out;
	}

}
