/*
 * Starts a refresh of every watched reservoir. It first marks all watch rows as loading, then
 * sends one HladinyUpdateReceiver request per row in poradi order.
 */
package cz.calvotra.lorsavo.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.provider.WatchContract;

/**
 * Načte informace o všech sledovaných nádržích
 *
 */
public class SledovanaHladinaReceiver extends BroadcastReceiver{


	private void requestHladinaUpdate(Context context, String idNadrz, int idPovodi){
		// An explicit broadcast whose extra keys match the ones HladinyUpdateReceiver.onReceive
		// reads.
		Intent hladinyIntent = new Intent(context, HladinyUpdateReceiver.class);
		hladinyIntent.putExtra("idNadrz", idNadrz);
		hladinyIntent.putExtra("idPovodi", idPovodi);
		context.sendBroadcast(hladinyIntent);

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		
		//hromadné nastavení načítání
		ContentValues values = new ContentValues();
		values.put("nacitani", true);
		
		// A null selection marks every watch row. On its exception paths HladinyUpdateReceiver
		// clears the flag per row.
		context.getContentResolver().update(
				WatchContract.watchUri, 
				values, 
				null, 
				null
		);	
		
		

		// Requests go out in poradi order, but each starts its own thread, so the refreshes can
		// finish in any order.
		Cursor c = context.getContentResolver().query(
				WatchContract.watchUri, 
				WatchContract.watchProjection, 
				null, 
				null, 
				"poradi ASC"
			);
			
		int ind_id_nadrz = c.getColumnIndex("id_nadrz");
		int ind_id_povodi = c.getColumnIndex("id_povodi");
		
		while (c.moveToNext()) {
			String idNadrz = c.getString(ind_id_nadrz);
			int idPovodi = c.getInt(ind_id_povodi);
			
			requestHladinaUpdate(context, idNadrz, idPovodi);
		}
	
		c.close();
	}


}
