/*
 * Handles a request to reload the reservoir list for the basin given in the idPovodi extra, which
 * is -1 if absent. It sends NADRZE_START and then loads on a new thread.
 */
package cz.calvotra.lorsavo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;

import lorsavo.scrape.NadrzeFetchException;
import lorsavo.scrape.NadrzeLoader;

/**
 * Načte seznam nádrží
 *
 */
public class NadrzeUpdateReceiver extends BroadcastReceiver{

    private void loadNadrze(final Context context, final int idPovodi){
        broadcastStart(context);
        Thread t = new Thread(new Runnable() {
            public void run(){
                NadrzeLoader nactiNadrze = new NadrzeLoader(context);
                try {
                    // On success, this receiver sends no completion broadcast of its own.
                    nactiNadrze.load(idPovodi);
                } catch (NadrzeFetchException exc) {

                    // Only a fetch failure is reported, as NADRZE_UPDATED with chybaPripojeni = 1.
                    Intent intentUpd = new Intent("cz.calvotra.lorsavo.action.NADRZE_UPDATED");
                    intentUpd.setPackage("cz.calvotra.lorsavo");
                    intentUpd.putExtra("chybaPripojeni", 1);
                    context.sendBroadcast(intentUpd);

                    exc.printStackTrace();
                } catch (ParseException exc){
                    // A parse failure is only logged, so listeners get no broadcast from this
                    // receiver.
                    exc.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void broadcastStart(Context context){
        Intent intent = new Intent("cz.calvotra.lorsavo.action.NADRZE_START");
        intent.setPackage("cz.calvotra.lorsavo");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int idPovodi = intent.getIntExtra("idPovodi", -1);
        loadNadrze(context, idPovodi);
    }


}
