/*
 * Binds each row of a level cursor to one list item showing its date, level and outflow. newView
 * inflates the item layout and fills it through bindView.
 */
package app.levels;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import cz.calvotra.lorsavo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vlastní adaptér pro zobrazení seznamu stavů hladin (hladina a odtok)
 * @see ReservoirDetailFragment
 */
public class LevelCursorAdapter extends CursorAdapter{

	public LevelCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Column indexes are looked up by name for each bound row, so the cursor must carry
		// "datum", "hladina" and "odtok".
		int dateI = cursor.getColumnIndex("datum");
		int levelI = cursor.getColumnIndex("hladina");
		int flowI = cursor.getColumnIndex("odtok");

		// Level and outflow are shown exactly as the stored strings, with no parsing.
		String level = cursor.getString(levelI);
		String flow = cursor.getString(flowI);
		// "datum" is read as epoch milliseconds, as new Date(long) expects. It is formatted as a
		// two-digit day and month, a four-digit year and 24-hour time.
		long date = cursor.getLong(dateI);
		
		// Převod unixového data na čitelnější formát
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
		((TextView)view.findViewById(R.id.list_view_level_item_datum_view)).setText(sdf.format(new Date(date)));
		
		((TextView)view.findViewById(R.id.list_view_level_item_hodnota_view)).setText(level);
		((TextView)view.findViewById(R.id.list_view_level_item_odtok_view)).setText(flow);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.list_view_level_item, parent, false);
		bindView(view, context, cursor);
        return view;
	}

}
