/*
 * Lists the stored level readings of one reservoir and requests an update when none are stored.
 * onCreate reads the reservoir id, catchment id and name from the host activity's intent and sets
 * the title. It then asks HladinyUpdateReceiver for data if the reservoir has no rows, and builds
 * the adapter. Two receivers react to the start of an update (progress and toast) and to its end
 * (optional error toast and adapter reload). The host must be a HladinyFragmentActivity, and
 * onDestroy closes the adapter's cursor and unregisters both receivers.
 */
package app.levels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;
import cz.calvotra.lorsavo.receiver.HladinyUpdateReceiver;
import app.provider.LevelContract;

/**
 * Fragment pro zobrazení seznamu stavů hladin
 * @see LevelCursorAdapter
 */
public class ReservoirDetailFragment extends Fragment {
    /**
     * Created by the first reloadLevelAdapter and kept afterwards; later reloads only swap its
     * cursor.
     */
    private LevelCursorAdapter mLevelAdapter = null;
    private BroadcastReceiver mUpdateReceiver;
    private BroadcastReceiver mStartReceiver;
    private String mIdNadrz;
    /**
     * Falls back to -1 when the intent lacks "extraIdPovodi", and is passed on unchanged as
     * "idPovodi".
     */
    private int mIdPovodi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIdNadrz = getActivity().getIntent().getStringExtra("extraIdNadrz");
        mIdPovodi = getActivity().getIntent().getIntExtra("extraIdPovodi", -1);

        String sNadrze = getActivity().getIntent().getStringExtra("extraNazevNadrze");
        getActivity().setTitle(sNadrze);
        // Runs before the adapter is built. The request itself is posted, so the broadcast goes
        // out only after onCreate returns.
        requestUpdateIfNoData();
        // Always assigns mLevelAdapter, so it is set by the time onCreateView runs; it also
        // switches the progress indicator off.
        reloadLevelAdapter();
        
        // BroadcastReceiver pro začátek aktualizace stavů hladiny
        IntentFilter startFilter = new IntentFilter();
        startFilter.addAction("cz.calvotra.lorsavo.action.HLADINY_START");
        mStartReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Turns the activity's loading state on until reloadLevelAdapter turns it off.
				showProgress(true);
                Toast.makeText(context, R.string.toast_levels_update_start, Toast.LENGTH_SHORT).show();
			}
		};
        ContextCompat.registerReceiver(getActivity(), mStartReceiver, startFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // BroadcastReceiver pro konec aktualizace stavu hladiny
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
        mUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A value of 1 under "chybaPripojeni" marks a failed connection; a missing extra
                // reads as 0 and shows no toast. The list is reloaded either way.
                int state = intent.getIntExtra("chybaPripojeni", 0);
                if(state == 1){
                    Toast.makeText(context, R.string.toast_error_connection, Toast.LENGTH_SHORT).show();
                }
                reloadLevelAdapter();
            }
        };
        ContextCompat.registerReceiver(getActivity(), mUpdateReceiver, updateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Pokud nejsou k nádrži stažena žádná data, ručně odešle požadavek na aktualizaci
     */
    private void requestUpdateIfNoData() {
        Cursor cursor = getActivity().getContentResolver().query(LevelContract.levelsUri, LevelContract.levelProjection, "id_nadrz = ?", new String[]{mIdNadrz}, "_id DESC");
        // Only the row count matters here; the query sorts by "_id" descending, but no row is
        // read.
        if(cursor.getCount() == 0) {
            // Posting with a 1 ms delay on the window's decor view sends the request from the main
            // loop after onCreate returns, rather than during it.
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An explicit intent aimed at HladinyUpdateReceiver, carrying the reservoir
                    // and catchment ids.
                    Intent intent = new Intent(getActivity().getBaseContext(), HladinyUpdateReceiver.class);
                    intent.putExtra("idNadrz", mIdNadrz);
                    intent.putExtra("idPovodi", mIdPovodi);
                    getActivity().sendBroadcast(intent);
                }
            }, 1);
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reservoir_detail, container, false);

        if(mLevelAdapter != null){
            ((ListView)rootView.findViewById(R.id.fragment_level_list_view)).setAdapter(mLevelAdapter);
        }
        
        return rootView;
    }

    @Override
    public void onDestroy() {
        if(mLevelAdapter != null) {
            // The adapter holds the last cursor from reloadLevelAdapter, so it is closed here.
            mLevelAdapter.getCursor().close();
        }
        if(mUpdateReceiver != null){
            getActivity().unregisterReceiver(mUpdateReceiver);
        }
        if(mStartReceiver != null){
            getActivity().unregisterReceiver(mStartReceiver);
        }
        super.onDestroy();
    }

    public void showProgress(boolean progress) {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        HladinyFragmentActivity act = (HladinyFragmentActivity) getActivity();
        act.setLoading(progress);
    }
	
	public void reloadLevelAdapter(){
        if(mLevelAdapter != null) {
            // The old cursor is closed before the new query replaces it.
            mLevelAdapter.getCursor().close();
        }
        // The same query the chart fragments use, filtered by reservoir id with no sort order.
        final Cursor cursor = getActivity().getContentResolver().query(LevelContract.reservoirLevelsUri, LevelContract.levelProjectionExtended, "hladiny.id_nadrz = ?", new String[]{mIdNadrz}, null);
        if(mLevelAdapter == null) {
        	mLevelAdapter = new LevelCursorAdapter(getActivity(), cursor, 0);
        } else {
        	mLevelAdapter.changeCursor(cursor);
        }
        showProgress(false);
	}
}
