/*
 * Fills each row of a reorder dialog with the reservoir name, the basin name looked up in
 * NadrzeActivity.povodiNames, and a textView_nadrze_ID text that joins the row's _id and poradi
 * values; newView inflates dialog_order_lake_item and binds it immediately.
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

import androidx.cursoradapter.widget.CursorAdapter;

public class ReservoirOrderAdapter extends CursorAdapter {

    public ReservoirOrderAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int nameColumn = cursor.getColumnIndex("nazev_nadrze");
        // id_povodi must be a valid index into NadrzeActivity.povodiNames.
        int basinIdColumn = cursor.getColumnIndex("id_povodi");
        // Both _id and poradi are read with getInt, so the encoded text always holds two integer
        // fields, each followed by #.
        int orderColumn = cursor.getColumnIndex("poradi");
        // Example: _id 7 with poradi 2 puts "7#2#" into textView_nadrze_ID.
        int idColumn = cursor.getColumnIndex("_id");

        ((TextView) view.findViewById(R.id.nazev)).setText(cursor.getString(nameColumn));
        ((TextView) view.findViewById(R.id.povodi)).setText(NadrzeActivity.povodiNames[cursor.getInt(basinIdColumn)]);
        // Encodes the row id and its order as "id#order#"
        ((TextView) view.findViewById(R.id.textView_nadrze_ID)).setText(String.valueOf(cursor.getInt(idColumn)) + "#" + String.valueOf(cursor.getInt(orderColumn)) + "#");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_order_lake_item, parent, false);

        // Binding here means a freshly inflated row already shows the reservoir at the cursor's
        // current position.
        bindView(view, context, cursor);

        return view;
    }

}
