/*
 * Handles a request to refresh one reservoir, given as the string extra idNadrz and the int extra
 * idPovodi. It sends a start broadcast and then syncs on a new thread. When the sync returns
 * status 0, it tells listeners, the widget and NotificationReceiver, and it sends a stop broadcast
 * after any returned status. On the two exceptions it clears the nacitani flag of the matching
 * watch row itself, and each exception path sends its own set of broadcasts.
 */
package cz.calvotra.lorsavo.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import cz.calvotra.lorsavo.widget.NadrzeWidget;

import java.text.ParseException;

import app.provider.WatchContract;
import lorsavo.scrape.HladinyFetchException;
import lorsavo.scrape.ReservoirSync;

/**
 * Načte záznam pro jednu nádrž
 *
 */
public class HladinyUpdateReceiver extends BroadcastReceiver{

    /**
     * Only broadcastStart runs on the caller's thread. The sync, the provider update and all later
     * broadcasts run on the new thread, and onReceive returns without waiting for it.
     */
    private void loadHladiny(final Context context, final String idNadrz, final int idPovodi){
        broadcastStart(context);
        Thread t = new Thread(new Runnable() {
            public void run(){
                ReservoirSync sync = new ReservoirSync(context);
                try {
                    // A non-zero status skips the three update broadcasts, so only HLADINY_STOP
                    // goes out.
                    int status = sync.syncReservoir(idNadrz, idPovodi);
                    if (status == 0) {
                        broadcastUpdated(context, idNadrz);
                        // NotificationReceiver later queries watch rows that have notifikace = 1
                        // for this idNadrz, so the sync must have finished before this broadcast
                        // is sent.
                        broadcastWidgetUpdate(context, idNadrz);
                        broadcastNotificationUpdated(context, idNadrz);
                    }
                    // Reached for every returned status, zero or not.
                    broadcastStop(context, idNadrz);
                } catch (HladinyFetchException exc) {
                    //při chybě připojení zruší příznak načítání
                    ContentValues values = new ContentValues();
                    values.put("nacitani", false);

                    // The row is matched on both ids. If the idPovodi extra was missing,
                    // String.valueOf(-1) gives "-1" as the second argument.
                    context.getContentResolver().update(
                            WatchContract.watchUri,
                            values,
                            "id_nadrz = ? AND id_povodi = ?",
                            new String[]{idNadrz, String.valueOf(idPovodi)}
                    );


                    Intent intentUpd = new Intent("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
                    intentUpd.setPackage("cz.calvotra.lorsavo");
                    intentUpd.putExtra("extraIdNadrz", idNadrz);
                    // Listeners tell a connection failure from a normal update by the
                    // chybaPripojeni extra. No HLADINY_STOP is sent on this path.
                    intentUpd.putExtra("chybaPripojeni", 1);
                    context.sendBroadcast(intentUpd);

                    exc.printStackTrace();
                } catch (ParseException exc){
                    // An unreadable page clears the loading flag and ends the update like any
                    // other finished sync.
                    ContentValues values = new ContentValues();
                    values.put("nacitani", false);
                    context.getContentResolver().update(
                            WatchContract.watchUri,
                            values,
                            "id_nadrz = ? AND id_povodi = ?",
                            new String[]{idNadrz, String.valueOf(idPovodi)}
                    );
                    // Unlike the fetch-failure path, this one sends no chybaPripojeni extra and
                    // sends HLADINY_STOP afterwards.
                    broadcastUpdated(context, idNadrz);
                    broadcastStop(context, idNadrz);
                    exc.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void broadcastStart(Context context){
        Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_START");
        intent.setPackage("cz.calvotra.lorsavo");
        context.sendBroadcast(intent);
    }

    private void broadcastStop(Context context, String idNadrz){
        Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_STOP");
        intent.setPackage("cz.calvotra.lorsavo");
        intent.putExtra("extraIdNadrz", idNadrz);
        context.sendBroadcast(intent);
    }

    private void broadcastUpdated(Context context, String idNadrz){
        Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
        intent.setPackage("cz.calvotra.lorsavo");
        intent.putExtra("extraIdNadrz", idNadrz);
        context.sendBroadcast(intent);
    }

    private void broadcastNotificationUpdated(Context context, String idNadrz){
        Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_NOTIFICATION_UPDATED");
        intent.putExtra("extraIdNadrz", idNadrz);
        // Naming the receiver class makes the intent explicit, so no setPackage call is needed
        // here.
        intent.setClass(context, NotificationReceiver.class);
        context.sendBroadcast(intent);
    }

    private void broadcastWidgetUpdate(Context context, String idNadrz){
        Intent intent = new Intent("cz.calvotra.lorsavo.action.HLADINY_WIDGET_UPDATE");
        intent.putExtra("extraIdNadrz", idNadrz);
        intent.setClass(context, NadrzeWidget.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Incoming keys are idNadrz and idPovodi, as set by SledovanaHladinaReceiver, while
        // outgoing broadcasts use extraIdNadrz. A missing idPovodi becomes -1.
        String idNadrz = intent.getStringExtra("idNadrz");
        int idPovodi = intent.getIntExtra("idPovodi", -1);
        loadHladiny(context, idNadrz, idPovodi);
    }


}
