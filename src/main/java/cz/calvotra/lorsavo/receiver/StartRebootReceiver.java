/*
 * Schedules the repeating refresh alarm that fires SledovanaHladinaReceiver, provided auto
 * download is enabled in the settings. The repeat choice maps to an interval, and the alarm first
 * fires one interval after now.
 */
package cz.calvotra.lorsavo.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import cz.calvotra.lorsavo.aktivity.NadrzeSettingsPreferenceActivity;

public class StartRebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

		boolean	enabled = NadrzeSettingsPreferenceActivity.isAutoDownloadEnabled(context);
		
		// When disabled, nothing is scheduled or cancelled here.
		if (enabled) {
			Intent startIntent = new Intent(context, SledovanaHladinaReceiver.class);
			
	    	
			// Request code 0 gives the same PendingIntent on every call, so setRepeating replaces
			// the earlier alarm rather than adding one. From API 31 it must state its mutability.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
	
			// The choices map as 0 to 10 minutes, 1 to 30 minutes, 2 to 1 hour, 3 to 4 hours, 4 to
			// 12 hours and 5 to 24 hours. Any other value falls back to 4 hours (14400000 ms).
			int opakovat = NadrzeSettingsPreferenceActivity.getRepeatInterval(context);
			
			long intervalMod=0;
			 
			switch (opakovat){
				case 0:
					intervalMod = 600000;
					break;
				case 1:
					intervalMod = AlarmManager.INTERVAL_HALF_HOUR;
					break;
				case 2:
					intervalMod = AlarmManager.INTERVAL_HOUR;
					break;
				case 3:
					intervalMod = 14400000;
					break;
				case 4:
					intervalMod = AlarmManager.INTERVAL_HALF_DAY;
					break;
				case 5:
					intervalMod = AlarmManager.INTERVAL_DAY;
					break;
				default:
					intervalMod = 14400000;
			} 
			
			
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake a sleeping device, so an alarm that falls due during
			// sleep is delivered when the device next wakes. From API 19, setRepeating is inexact
			// and the system may shift the delivery time.
			alarmMgr.setRepeating(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + intervalMod,
				intervalMod,
				pendingIntent);
			
			
			
		}
    	

	}
    
}
