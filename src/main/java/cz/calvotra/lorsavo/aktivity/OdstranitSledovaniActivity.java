/*
 * Lets the user pick watched entries from a list and delete them after confirming. Each tap
 * toggles the row's id in a static list and recolours the row. The remove button opens a
 * confirmation dialog only when something is selected. Its positive button deletes each selected
 * id through the content resolver, clears the list, notifies the app and its widget by broadcast,
 * and closes the screen. The list's cursor is loaded through reloadCursor and closed in onDestroy.
 */
package cz.calvotra.lorsavo.aktivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.provider.WatchContract;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.widget.NadrzeWidget;

import ui.reservoir.WatchedReservoirAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OdstranitSledovaniActivity extends Activity {

    /**
     * Created by the first reloadCursor call and reused after that; its cursor is closed before
     * any replacement and in onDestroy.
     */
    private WatchedReservoirAdapter adapter = null;
    /**
     * Static, so the selection outlives this activity instance. It is created once, cleared once
     * the selected rows are deleted, and it holds Long row ids.
     */
    private static List<Long> selectedIds;

    /**
     * Builds the dialog on this activity's context; the passed activity is the one finished after
     * the deletion.
     */
    private AlertDialog createConfirmDialog(final Activity activity) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.activity_remove_title)
                .setMessage(R.string.confirm_remove_message)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Iterator<Long> iterator = selectedIds.iterator();
                        while (iterator.hasNext()) {
                            Long selectedId = iterator.next();
                            // Each selected id is deleted in its own call, matched against the _id
                            // column.
                            getContentResolver().delete(WatchContract.watchUri, "_id = ?",
                                    new String[] {String.valueOf(selectedId)});
                        }
                        // The list is static, so without clearing it the next opening of this
                        // screen would start with ids that were already removed.
                        selectedIds.clear();

                        Toast.makeText(getBaseContext(),R.string.removed,Toast.LENGTH_SHORT).show();
                        // The first broadcast is limited to this package by setPackage and the
                        // second is addressed explicitly to NadrzeWidget, so the app's list and
                        // its widget both refresh.
                        Intent intent = new Intent("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
                        intent.setPackage("cz.calvotra.lorsavo");
                        getBaseContext().sendBroadcast(intent);
                        intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_WIDGET_UPDATE");
                        intent.setClass(getBaseContext(), NadrzeWidget.class);
                        getBaseContext().sendBroadcast(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
    }

    /**
     * Closes the old cursor first, then queries all watched rows sorted by poradi. The first call
     * creates the adapter and binds it to the list; later calls swap in the new cursor.
     */
    private void reloadCursor() {

        if (adapter !=null) {
            adapter.getCursor().close();
        }
        Cursor cursor = getContentResolver().query(WatchContract.watchUri,WatchContract.watchProjection,
                null,null,
                "poradi ASC");
        if (adapter ==null) {
            adapter = new WatchedReservoirAdapter(this,cursor,0);
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }

    }

    /**
     * Named in the layout as a click handler; with nothing selected the tap does nothing.
     */
    public void ButtonOdstranitOnClick(View view) {

        if (!getSelectedIds().isEmpty()) {
            AlertDialog alert = createConfirmDialog(this);
            alert.show();
        }
    }

    public static List<Long> getSelectedIds() {
        return selectedIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Created only once per process, so a selection survives when this activity is recreated.
        if (selectedIds ==null) {
            selectedIds = new ArrayList<>();
        }
        setContentView(R.layout.activity_odstranit_sledovani);

        // Tapping a row toggles its selection for removal
        ((ListView)(findViewById(R.id.listView))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // The row background shows the selection; tapping a selected row restores its
                // colour and drops its id.
                if (getSelectedIds().contains(Long.valueOf(id))) {
                    view.setBackgroundResource(R.drawable.list_item_clickable_dark);
                    getSelectedIds().remove(Long.valueOf(id));
                } else {
                    view.setBackgroundResource(R.drawable.list_item_clicked);
                    getSelectedIds().add(Long.valueOf(id));
                }
            }
        });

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
