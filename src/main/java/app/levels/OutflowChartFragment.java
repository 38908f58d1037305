/*
 * Draws a 48-hour outflow chart for the reservoir named by the host activity's "extraIdNadrz"
 * extra. onCreate opens the cursor and registers for level and watch update broadcasts, and
 * onCreateView renders. Each broadcast reloads the cursor and re-renders if a view exists, and
 * onDestroy unregisters the receiver and closes the cursor. renderOutflowChart turns "odtok"
 * values into chart points, takes the first watch row's outflow as an extra value and places a
 * fresh LevelChartView in the container.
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
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import chart.LevelChartView;
import cz.calvotra.lorsavo.R;
import app.provider.LevelContract;
import app.provider.WatchContract;

import java.util.ArrayList;
import java.util.List;

public class OutflowChartFragment extends Fragment {
    private BroadcastReceiver mDataReceiver;
	private String mIdNadrz;
	/**
	 * Shared by reloadCursor, renderOutflowChart and onDestroy; reloadCursor must run before the
	 * first render.
	 */
	Cursor cursor = null;

    private void reloadCursor(){
		if(cursor != null){
			cursor.close();
		}
    	cursor = getActivity().getContentResolver().query(LevelContract.reservoirLevelsUri, LevelContract.levelProjectionExtended, "hladiny.id_nadrz = ?", new String[]{mIdNadrz}, null);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIdNadrz = getActivity().getIntent().getStringExtra("extraIdNadrz");
    	
    	// Required before onCreateView, which reads this cursor without a null check.
    	reloadCursor();

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
        dataFilter.addAction("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
        mDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reload happens even without a view, so a later onCreateView shows fresh
				// rows.
				reloadCursor();
				View view = getView();
				if(view != null){
					renderOutflowChart(view);
				}
			}
		};
        // Stays registered until onDestroy; not exported, so broadcasts from other apps are not
        // delivered.
        ContextCompat.registerReceiver(getActivity(), mDataReceiver, dataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart_general, container, false);
        renderOutflowChart(rootView);
        return rootView;
    }

    /**
     * Vykreslení grafu odtoku nádrže, indikátorů a popisků
     * @param rootView kořenový view s naplněním daty
     */
	void renderOutflowChart(View rootView) {
		// Data pro graf
		List<LevelChartView.ChartPoint> chartPoints = new ArrayList<>();

		int oI = cursor.getColumnIndex("odtok");
		int dI = cursor.getColumnIndex("datum");

		if(cursor.getCount() > 0){
			cursor.moveToFirst();

			// Přidání první záznamu (aktuální odtok) do seznamu bodů pro vykreslení
			long firstTime = cursor.getLong(dI);
			// The comma is replaced before the checks, so "12,5" becomes 12.5; both "" and "-"
			// mean no reading.
			String firstS = cursor.getString(oI).replace(",", ".");
			// Prázdná hodnota nebo "-" se nevykresluje
			if(!"".equals(firstS) && !"-".equals(firstS)) {
				double first = Double.valueOf(firstS);
				chartPoints.add(new LevelChartView.ChartPoint(firstTime, first));
			}
			// Vykreslují se záznamy za posledních 48 hodin
			long firstTimeMinus = firstTime - 172800000L;

			// Rows are added before the cutoff test, so the first row at or older than firstTime −
			// 172800000 ms (48 h) is still plotted before the loop stops. Skipped "-" rows still
			// count toward the cutoff.
			while(cursor.moveToNext()){
				long cT = cursor.getLong(dI);
				String valueString = cursor.getString(oI).replace(",", ".");
				// Pokud chybí odtok na dalším řádku nebo není číslo - vynechat a pokračovat
				if(!"".equals(valueString) && !"-".equals(valueString)){
					chartPoints.add(new LevelChartView.ChartPoint(cT, Double.valueOf(valueString)));
				}
				// Pokud již není třeba přidávat další bod pro vykreslení
				if(cT <= firstTimeMinus){
					break;
				}
			}
			
			// Only the first watch row by ascending "poradi" is read, and its "odtok" is parsed as
			// stored.
			Cursor sledovaniCursor = getActivity().getContentResolver().query(WatchContract.watchUri, WatchContract.watchProjection, "id_nadrz = ?", new String[]{mIdNadrz}, "poradi ASC");
			Double sledovaniOdtok = null;
			
			// Doplnění odtoku ze sledování
			if(sledovaniCursor.getCount() > 0) {
				sledovaniCursor.moveToFirst();

				sledovaniOdtok = Double.valueOf(sledovaniCursor.getString(sledovaniCursor.getColumnIndex("odtok")));
			}
			sledovaniCursor.close();
			
			// Pokud je hodnota nula, neukládat ji
			if(sledovaniOdtok != null && sledovaniOdtok == 0){
				sledovaniOdtok = null;
			}
			
			// Unlike the level chart, all five elevation arguments are 0.0, and the last two fixed
			// factors differ.
			LevelChartView levelChartView = new LevelChartView(getActivity(),
					chartPoints, true, true, false, 3, 8, 255, sledovaniOdtok,
					0.0, 0.0, 0.0, 0.0, 0.0, 1.04, 0.85);
			LinearLayout container = rootView.findViewById(R.id.fragment_chart_general_chart_container);
			
			// Removing old views first leaves one chart after each redraw.
			container.removeAllViews();
			container.addView(levelChartView);	
		}
	}
	


    @Override
    public void onDestroy() {
        if(mDataReceiver != null) {
            getActivity().unregisterReceiver(mDataReceiver);
        }
    	if(cursor != null){
    		cursor.close();
    	}
        super.onDestroy();
    }

}
