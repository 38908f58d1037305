/*
 * Shows each cursor row as a dialog list item whose nazev TextView holds the row's nazev column;
 * newView inflates dialog_lake_item and binds it at once, and bindView refills reused items.
 */
package ui.reservoir;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.calvotra.lorsavo.R;

import androidx.cursoradapter.widget.CursorAdapter;

public class NameAdapter extends CursorAdapter {

    public NameAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The index is looked up on every bind, so any cursor with a nazev column works wherever
        // that column sits.
        int nameColumn = cursor.getColumnIndex("nazev");

        ((TextView) view.findViewById(R.id.nazev)).setText(cursor.getString(nameColumn));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_lake_item, parent, false);

        bindView(view, context, cursor);

        return view;
    }

}
