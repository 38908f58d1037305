/*
 * Lists watched reservoirs with their name and basin name and colours each row by whether its _id
 * is in OdstranitSledovaniActivity's selected-id set: red when selected, blue otherwise. The set
 * is read on every bind, so a row's colour follows a change in the selection only once that row is
 * bound again.
 */
package ui.reservoir;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import cz.calvotra.lorsavo.aktivity.OdstranitSledovaniActivity;

import androidx.cursoradapter.widget.CursorAdapter;

public class WatchedReservoirAdapter extends CursorAdapter {

    public WatchedReservoirAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int nameColumn = cursor.getColumnIndex("nazev_nadrze");
        // id_povodi indexes NadrzeActivity.povodiNames, so every value must be a valid index into
        // that array.
        int basinIdColumn = cursor.getColumnIndex("id_povodi");
        int idColumn = cursor.getColumnIndex("_id");

        ((TextView) view.findViewById(R.id.nazev)).setText(cursor.getString(nameColumn));
        ((TextView) view.findViewById(R.id.povodi)).setText(NadrzeActivity.povodiNames[cursor.getInt(basinIdColumn)]);
        // Read as a long so contains() autoboxes it to Long; a match needs the set to hold the id
        // as a Long.
        long longValue = cursor.getLong(idColumn);
        // Rows selected for removal are highlighted
        if (OdstranitSledovaniActivity.getSelectedIds().contains(longValue)) {
            // Both branches set a background, so a reused row never keeps the colour of the
            // reservoir it showed before.
            view.setBackgroundResource(R.drawable.button_red);
        } else {
            view.setBackgroundResource(R.drawable.button_blue);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_watched_lake, parent, false);

        bindView(view, context, cursor);

        return view;
    }

}
