/*
 * Shows the watched entries sorted by poradi, with a button on each row to move that entry down or
 * up. Each button reads the row's id and order number from a text view in the row and swaps order
 * numbers with the neighbouring row through two content resolver updates. It then reloads the
 * cursor so the list shows the new order.
 */
package cz.calvotra.lorsavo.aktivity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.provider.WatchContract;

import cz.calvotra.lorsavo.R;

import ui.reservoir.ReservoirOrderAdapter;

public class PoradiSledovaniActivity extends Activity {

    private ReservoirOrderAdapter adapter = null;

    /**
     * Closes the previous cursor before querying a new one sorted by poradi; the adapter is
     * created once, and later calls only swap cursors.
     */
    private void reloadCursor() {
        if (adapter !=null) {
            adapter.getCursor().close();
        }

        Cursor cursor = getContentResolver().query(WatchContract.watchUri,WatchContract.watchProjection,
                null,null,
                "poradi ASC");
        if (adapter ==null) {
            adapter = new ReservoirOrderAdapter(this,cursor,0);
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }

    }

    /**
     * The first update gives the row below this one's order number, and the second moves this row
     * down by one. For order 2, the row at 3 becomes 2 and this row becomes 3. If no row holds the
     * next number, as for the last row, neither update changes anything.
     */
    public void ButtonDoluOnClick(View view) {

        // The button's direct parent must be the RelativeLayout row that contains the id text
        // view.
        RelativeLayout row = (RelativeLayout) view.getParent();
        TextView idView = row.findViewById(R.id.textView_nadrze_ID);
        String idText = idView.getText().toString();

        // The row tag text has the form "id#order"
        String[] splitStr = idText.split("#");

        // parseInt throws NumberFormatException if either part is not a number, and a text without
        // # yields only one element.
        Integer id = Integer.parseInt(splitStr[0]);
        Integer poradi = Integer.parseInt(splitStr[1]);

        ContentValues values = new ContentValues();
        values.put("poradi", poradi);
        Integer updated = getContentResolver().update(WatchContract.watchUri,values,"poradi = ?",
                new String[]{String.valueOf(poradi + 1)});

        if (updated > 0) {
            values = new ContentValues();
            values.put("poradi", poradi + 1);
            getContentResolver().update(WatchContract.watchUri,values,"_id = ?",
                    new String[]{String.valueOf(id)});
        }

        reloadCursor();
    }

    /**
     * Works like ButtonDoluOnClick in the other direction: for order 3, the row at 2 becomes 3 and
     * this row becomes 2. A row already at order 1 or lower stays where it is.
     */
    public void ButtonNahoruOnClick(View view) {

        RelativeLayout row = (RelativeLayout) view.getParent();
        TextView idView = row.findViewById(R.id.textView_nadrze_ID);
        String idText = idView.getText().toString();

        String[] splitStr = idText.split("#");

        Integer poradi = Integer.parseInt(splitStr[1]);

        if (poradi > 1) {
            ContentValues values;
            values = new ContentValues();
            values.put("poradi", poradi);
            Integer id = Integer.parseInt(splitStr[0]);
            getContentResolver().update(WatchContract.watchUri,values,"poradi = ?",
                    new String[]{String.valueOf(poradi - 1)});

            values = new ContentValues();
            values.put("poradi", poradi - 1);
            getContentResolver().update(WatchContract.watchUri,values,"_id = ?",
                    new String[]{String.valueOf(id)});

        }

        reloadCursor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_poradi_sledovani);

        reloadCursor();
    }

    @Override
    public void onDestroy() {
        if (adapter !=null) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    /**
     * The up arrow in the action bar closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
