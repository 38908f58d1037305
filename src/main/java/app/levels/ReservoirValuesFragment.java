/*
 * Shows five reservoir elevations as text, each in metres or as "---" when unknown. reloadValues
 * reads them from the reservoir table into string fields, and showValues copies those fields into
 * the views. onCreate loads them once and registers for level update broadcasts, which reload the
 * values and redisplay them when a view exists. onDestroy unregisters the receiver.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cz.calvotra.lorsavo.R;
import app.provider.ReservoirContract;

import java.text.DecimalFormat;

public class ReservoirValuesFragment extends Fragment {
    private BroadcastReceiver mDataReceiver;
	/**
	 * The five strings stay null until a nonzero value is read, and showValues prints null as
	 * "---".
	 */
	private String mIdNadrz, brinkASL, maxASL, kovArmaturyASL, storageASL, normASL;

    private void reloadValues(){
        Cursor cursor = getActivity().getContentResolver().query(ReservoirContract.reservoirsUri, ReservoirContract.reservoirProjection, "id_nadrz = ?", new String[]{mIdNadrz}, "_id DESC");

        // Values are taken only when exactly one reservoir row matches; zero or several rows leave
        // the fields as they were.
        if(cursor.getCount() == 1) {
            cursor.moveToFirst();

            int cAslI = cursor.getColumnIndex("koruna_hraze");
            int mAslI = cursor.getColumnIndex("kota_prelivu");
            int maAslI = cursor.getColumnIndex("max_hladina");
            int zaAslI = cursor.getColumnIndex("zasobni_prostor");
            int stAslI = cursor.getColumnIndex("stale_nadrzeni");

            // Informační údaje o nádrži
            double dbrinkASL = cursor.getDouble(cAslI); // Korunová hladina
            double dmaxASL = cursor.getDouble(mAslI); // Kóta přelivu
            double dkovArmaturyASL = cursor.getDouble(maAslI); // Max. hladina
            double dstorageASL = cursor.getDouble(zaAslI); // Zásobní prostor
            double dnormASL = cursor.getDouble(stAslI); // Stálé nádržení
            // Keeps up to three decimals and drops trailing zeros: 245.5 gives "245.5", 245.12345
            // gives "245.123" and 300.0 gives "300".
            DecimalFormat df = new DecimalFormat("#.###");
            // A stored 0 is treated as unknown and the field is not assigned, so it keeps its
            // previous string or stays null.
            if(dbrinkASL != 0) brinkASL = df.format(dbrinkASL);
            if(dmaxASL != 0) maxASL = df.format(dmaxASL);
            if(dkovArmaturyASL != 0) kovArmaturyASL = df.format(dkovArmaturyASL);
            if(dstorageASL != 0) storageASL = df.format(dstorageASL);
            if(dnormASL != 0) normASL = df.format(dnormASL);
        }
        cursor.close();
    }
	/**
	 * Vykreslí indikátory a popisky
	 * @param rootView kořenový view s naplněním daty
	 */
	void showValues(View rootView){
		
		TextView cAslView = rootView.findViewById(R.id.fragment_values_brink_asl_value_view);
		if(brinkASL == null){
			cAslView.setText("---");
		} else {
			// Adds the metre unit, e.g. "245.5 m".
			cAslView.setText(brinkASL + " m");
		}
		TextView mAslView = rootView.findViewById(R.id.fragment_values_max_asl_value_view);
		if(maxASL == null){
			mAslView.setText("---");
		} else {
			mAslView.setText(maxASL + " m");
		}
		TextView maAslView = rootView.findViewById(R.id.fragment_values_armatury_asl_value_view);
		if(kovArmaturyASL == null){
			maAslView.setText("---");
		} else {
			maAslView.setText(kovArmaturyASL + " m");
		}
		TextView zaAslView = rootView.findViewById(R.id.fragment_values_storage_asl_value_view);
		if(storageASL == null){
			zaAslView.setText("---");
		} else {
			zaAslView.setText(storageASL + " m");
		}
		TextView stAslView = rootView.findViewById(R.id.fragment_values_norm_asl_value_view);
		if(normASL == null){
			stAslView.setText("---");
		} else {
			stAslView.setText(normASL + " m");
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIdNadrz = getActivity().getIntent().getStringExtra("extraIdNadrz");
        // Loads before onCreateView, so the first showValues already has data.
        reloadValues();

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
        // Listens only for level updates, unlike the chart fragments, which also react to watch
        // updates.
        mDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                // The reload runs even without a view; the fields then serve the next
                // onCreateView.
                reloadValues();
				View view = getView();
				if(view != null){
					showValues(view);
				}
			}
		};
		ContextCompat.registerReceiver(getActivity(), mDataReceiver, dataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_values_general, container, false);
        showValues(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if(mDataReceiver != null) {
            // Matches the registration made in onCreate.
            getActivity().unregisterReceiver(mDataReceiver);
        }
        super.onDestroy();
    }
}
