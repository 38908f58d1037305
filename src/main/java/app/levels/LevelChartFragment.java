/*
 * Draws a 48-hour chart of one reservoir's water level, chosen by the host activity's
 * "extraIdNadrz" intent extra. onCreate opens the shared cursor field and registers a receiver for
 * level and watch update broadcasts. onCreateView and each of those broadcasts run
 * renderLevelChart on that cursor. renderLevelChart builds the chart points, reads the reservoir's
 * elevations from the first row and the first watch row's level, and swaps a new LevelChartView
 * into the container. reloadCursor must run before any render, and onDestroy closes the cursor and
 * unregisters the receiver.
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

public class LevelChartFragment extends Fragment {
    private BroadcastReceiver mDataReceiver;
	private String mIdNadrz;
	/**
	 * Holds the one open level cursor; reloadCursor replaces it and closes the old one, and
	 * onDestroy closes the last one.
	 */
	Cursor cursor = null;

    private void reloadCursor(){
		if(cursor != null){
			cursor.close();
		}
    	// Rows are filtered by reservoir id with no sort order, so renderLevelChart relies on the
    	// provider returning the newest row first, since that row sets the time reference.
    	cursor = getActivity().getContentResolver().query(LevelContract.reservoirLevelsUri, LevelContract.levelProjectionExtended, "hladiny.id_nadrz = ?", new String[]{mIdNadrz}, null);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIdNadrz = getActivity().getIntent().getStringExtra("extraIdNadrz");

    	// Must run before onCreateView, which renders straight from this cursor without a null
    	// check.
    	reloadCursor();

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
        dataFilter.addAction("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
        mDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The cursor is refreshed even when no view exists, so a later onCreateView draws
				// current data; getView is null before onCreateView and after the view is
				// destroyed.
				reloadCursor();
				View view = getView();
				if(view != null){
					renderLevelChart(view);
				}
			}
		};
		// Registered as not exported, so broadcasts from other apps are not delivered; it stays
		// registered until onDestroy.
		ContextCompat.registerReceiver(getActivity(), mDataReceiver, dataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart_general, container, false);
        renderLevelChart(rootView);
        return rootView;
    }

    /**
     * Vykreslení grafu hladiny nádrže, indikátorů a popisků
     * @param rootView kořenový view s naplněním daty
     */
	void renderLevelChart(View rootView) {
		// Data pro graf
		List<LevelChartView.ChartPoint> chartPoints = new ArrayList<>();

		int hI = cursor.getColumnIndex("hladina");
		int dI = cursor.getColumnIndex("datum");
		int mAsl = cursor.getColumnIndex("kota_prelivu");
		int cAsl = cursor.getColumnIndex("koruna_hraze");
		int zaAsl = cursor.getColumnIndex("zasobni_prostor");
		int maAsl = cursor.getColumnIndex("max_hladina");
		int stAsl = cursor.getColumnIndex("stale_nadrzeni");

		// With no rows nothing is drawn, and the container keeps whatever it held before.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			
			// Přidání první záznamu (aktuální hladina) do seznamu bodů pro vykreslení
			long firstTime = cursor.getLong(dI);
			String firstS = cursor.getString(hI);
			// An empty level is skipped, but the row still sets the time reference and the
			// elevations. The comma becomes a dot because Double.valueOf needs a dot, so "245,31"
			// becomes 245.31.
			if(!"".equals(firstS)) {
				double first = Double.valueOf(firstS.replace(",", "."));
				chartPoints.add(new LevelChartView.ChartPoint(firstTime, first));
			}
			// Vykreslují se záznamy za posledních 48 hodin
			long timeMinus = firstTime - 172800000L;

			// Informační údaje o nádrži
			double brinkASL = cursor.getDouble(cAsl); // Korunová hladina
			// The elevations are read from the first row only; later rows are not consulted for
			// them.
			double maxASL = cursor.getDouble(mAsl); // Kóta přelivu
			double kovArmaturyASL = cursor.getDouble(maAsl); // Max. hladina
			double storageASL = cursor.getDouble(zaAsl); // Zásobní prostor
			double normASL = cursor.getDouble(stAsl); // Stálé nádržení

			// Each older row is added before the cutoff test, so the first row at or before
			// firstTime − 172800000 ms (48 × 3600 × 1000) is still plotted, and then the loop
			// stops. For example, rows at 0, −24 h, −48 h and −50 h give three points.
			while(cursor.moveToNext()){
				long cT = cursor.getLong(dI);
				String valueString = cursor.getString(hI).replace(",", ".");
				// Pokud chybí hladina na dalším řádku - vynechat a pokračovat
				if(!"".equals(valueString)){
					chartPoints.add(new LevelChartView.ChartPoint(cT, Double.valueOf(valueString)));
				}
				// Pokud již není třeba přidávat další bod pro vykreslení
				if(cT <= timeMinus){
					break;
				}
			}

			// Sorted by "poradi" ascending; only the first watch row's "hladina" is used.
			Cursor sledovaniCursor = getActivity().getContentResolver().query(WatchContract.watchUri, WatchContract.watchProjection, "id_nadrz = ?", new String[]{mIdNadrz}, "poradi ASC");
			Double watchFirstHladina = null;

			// Doplnění hladiny ze sledování
			if(sledovaniCursor.getCount() > 0) {
				sledovaniCursor.moveToFirst();

				watchFirstHladina = Double.valueOf(sledovaniCursor.getString(sledovaniCursor.getColumnIndex("hladina")));
			}
			sledovaniCursor.close();

			// Pokud je hodnota nula, neukládat ji
			if(watchFirstHladina != null && watchFirstHladina == 0){
				watchFirstHladina = null;
			}
			
			// The point list, the watch level and the five elevations read above go to
			// LevelChartView together with fixed numeric settings.
			LevelChartView levelChartView = new LevelChartView(getActivity(),
					chartPoints, true, true, false, 3, 8, 255, watchFirstHladina,
					brinkASL, maxASL, kovArmaturyASL, storageASL, normASL,
					1.0001, 0.999);
			LinearLayout container = rootView.findViewById(R.id.fragment_chart_general_chart_container);
			
			// Clearing first keeps a single chart in the container when a broadcast redraws it.
			container.removeAllViews();
			container.addView(levelChartView);
		}
	}

    @Override
    public void onDestroy() {
        if(mDataReceiver != null) {
            // Unregisters through the same activity that registered the receiver in onCreate.
            getActivity().unregisterReceiver(mDataReceiver);
        }
    	if(cursor != null){
    		cursor.close();
    	}
        super.onDestroy();
    }

}
