/*
 * Shows notifications for one reservoir, named by the extraIdNadrz extra, for each of its watch
 * rows flagged with notifikace = 1. Each row's notification text is built from its typ_prekroceni
 * and its stored values. A tap opens HladinyFragmentActivity through a PendingIntent whose request
 * code comes from the basin id and the reservoir row's _id. On Android O and later, the needed
 * notification channels are created first, and the channel is chosen from the sound preferences.
 * Afterwards, every flagged row is reset so that the same crossing is not shown again.
 */
package cz.calvotra.lorsavo.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.aktivity.NadrzeSettingsPreferenceActivity;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;

import app.provider.ReservoirContract;
import app.provider.WatchContract;

import java.util.Date;

/**
 * Vypíše notifikace při překročení hranice
 *  
 */
public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Used as the group key of every notification this receiver builds.
	 */
	String notificationTag = "cz.calvotra.lorsavo.NADRZ_NOTIFICATION";

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ContentResolver cr = context.getContentResolver();
		
		// This selection is used again at the end for the reset update, so the same flagged rows
		// are cleared.
		String selection = "notifikace = 1 AND id_nadrz = ?";
		String idNadrz = intent.getStringExtra("extraIdNadrz");
		String selectionArgs[] = { idNadrz };
		
		Cursor c = cr.query(
				WatchContract.watchUri, 
				WatchContract.watchProjection, 
				selection, 
				selectionArgs, 
				null
		);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Everything inside, including the reset at the end, runs only when at least one flagged
		// row exists.
		if (c.getCount() > 0){
			
			int posId = c.getColumnIndex("_id");
			int posHladina = c.getColumnIndex("hladina");
			int posOdtok = c.getColumnIndex("odtok");
			int posNazev = c.getColumnIndex("nazev_nadrze");
			int posIdNadrz = c.getColumnIndex("id_nadrz");
			int posIdPovodi = c.getColumnIndex("id_povodi");
			int posTypPrekroceni = c.getColumnIndex("typ_prekroceni");
			
			
			// When notifications are turned off, the loop is skipped but the flags are still reset
			// below, so those crossings are dropped rather than shown later.
			boolean	notif = NadrzeSettingsPreferenceActivity.isNotificationEnabled(context);

			if (notif){ //notifikace jsou povoleny
				while (c.moveToNext()) {
					int zaznamId = c.getInt(posId);
		            double zaznamHladina = c.getDouble(posHladina);
		            double zaznamOdtok = c.getDouble(posOdtok);
		            String zaznamNazev = c.getString(posNazev);
		            String zaznamIdNadrz = c.getString(posIdNadrz);
		            int zaznamIdPovodi = c.getInt(posIdPovodi);
		            int zaznamTypPrekroceni = c.getInt(posTypPrekroceni);
					
		            //testování typu kanálu
		            boolean customSound = NadrzeSettingsPreferenceActivity.isCustomSoundEnabled(context);
		         
		            // Stays in use when sound is enabled and no custom sound is chosen.
		            String channelId = "lorsavo_notif_sound"; //kanál, který se použije

    		        // Channels exist only from Android O. On older versions the channelId is only
    		        // passed to the builder, and the builder's sound and priority take effect
    		        // instead.
    		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Oreo
    		        	//pokud není, vytvoř kanál pro notifikace bez zvuku
    		        	if (mNotificationManager != null){

        		        	if (mNotificationManager.getNotificationChannel("lorsavo_notif_nosound") == null){
        		                NotificationChannel notificationChannel = new NotificationChannel(
        		                		"lorsavo_notif_nosound",
        		                		"Notifikace Hladiny n\u00e1dr\u017e\u00ed", 
        		                		NotificationManager.IMPORTANCE_HIGH);
        		                notificationChannel.enableLights(true);
        		                notificationChannel.setLightColor(Color.RED);
        		                // With a null sound URI the channel is silent.
        		                notificationChannel.setSound(null, null);
        		                mNotificationManager.createNotificationChannel(notificationChannel);
        		            }
                		
                		
		                //pokud není, vytvoř kanál pro notifikace s výchozím zvukem
		                if (mNotificationManager.getNotificationChannel("lorsavo_notif_sound") == null){
		                    NotificationChannel notificationChannelSound = new NotificationChannel(
		                            "lorsavo_notif_sound",
		                            "Notifikace Hladiny n\u00e1dr\u017e\u00ed se zvukem",
		                            NotificationManager.IMPORTANCE_HIGH);
		                    notificationChannelSound.enableLights(true);
		                    notificationChannelSound.setLightColor(Color.RED);
		                    mNotificationManager.createNotificationChannel(notificationChannelSound);
		                }
		                
	                    
	                    //kanál pro notifikace s vlastním zvukem - voleno v nastavení
	                    if (customSound){
	                    	// A channel is created only if it is missing. Android keeps a
	                    	// channel's sound fixed after creation, so a sound file chosen later
	                    	// does not change an existing channel.
	                    	if (mNotificationManager.getNotificationChannel("lorsavo_notif_vlastni_zvuk") == null){
		                        NotificationChannel notificationChannelSound = new NotificationChannel(
		                                "lorsavo_notif_vlastni_zvuk",
		                                "Notifikace Hladiny n\u00e1dr\u017e\u00ed s vlastn\u00edm zvukem",
		                                NotificationManager.IMPORTANCE_HIGH);
		                        notificationChannelSound.enableLights(true);
		                        notificationChannelSound.setLightColor(Color.RED);

		                        String zvukSoubor = NadrzeSettingsPreferenceActivity.getSelectedSoundFile(context);
		                        Uri alarmSound = null;
		                        // An empty preference means no file was chosen, and the channel
		                        // then keeps the system default sound.
		                        if (!"".equals(zvukSoubor))
		            				alarmSound = Uri.parse(zvukSoubor);

		                        if (alarmSound != null)
		                        	notificationChannelSound.setSound(alarmSound, notificationChannelSound.getAudioAttributes());

		                        mNotificationManager.createNotificationChannel(notificationChannelSound);
		                    }
	                    	channelId = "lorsavo_notif_vlastni_zvuk";
	                    }
	                    

    		        }
    		        }
    		        
    		        NotificationCompat.Builder builder;
                
	                // This decides the final channel on every version. With sound off, the silent
	                // channel is used even if a custom sound is set. With sound on and a custom
	                // sound set, the custom channel is used. Otherwise lorsavo_notif_sound
	                // remains.
	                if (NadrzeSettingsPreferenceActivity.isNotificationSoundEnabled(context)){ //speciální zvuky při notifikacích povoleny
	                	if (customSound) //kanál vlastní zvuk
	                		channelId = "lorsavo_notif_vlastni_zvuk";
	                } else //bez zvuku
	                	channelId = "lorsavo_notif_nosound";
	                
	                //konstruktor - potřebuje channelId
	                builder = new NotificationCompat.Builder(context, channelId);
		            

		            Intent hladinyIntent = new Intent(context, HladinyFragmentActivity.class);
		            
		            hladinyIntent.putExtra("extraIdNadrz", zaznamIdNadrz);
		            hladinyIntent.putExtra("extraNazevNadrze", zaznamNazev);
		            hladinyIntent.putExtra("extraIdPovodi", zaznamIdPovodi);
		            hladinyIntent.putExtra("extraSmazatNotifikaci", 1);
		            // The row's _id sent here is the same value used as the notification id in
		            // notify below, with the reservoir id as the tag.
		            hladinyIntent.putExtra("extraSmazatIdZaznamu", zaznamId);
		            hladinyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		            
		        	String nadrzSelection = "id_nadrz = ? AND id_povodi = ?";

		        	String[] nadrzSelectionArgs = { zaznamIdNadrz, String.valueOf(zaznamIdPovodi) };

		        	// Fetches the reservoir's own _id, which serves as the serial for the request
		        	// code.
		        	Cursor nadrzCursor = cr.query(
		        			ReservoirContract.reservoirsUri,
		        			ReservoirContract.reservoirProjection,
		        			nadrzSelection,
		        			nadrzSelectionArgs,
		        			null
		        	);
		        	int posIdRecordNadrz = nadrzCursor.getColumnIndex("_id");

		        	nadrzCursor.moveToFirst();

		        	int serial = nadrzCursor.getInt(posIdRecordNadrz);
		        	nadrzCursor.close();

		        	String paddedSerial = String.format("%04d", serial);
		        	// The code is built as "1" + basin id + serial padded to four digits. For
		        	// example, basin 3 with serial 42 gives "130042", which becomes 130042. A
		        	// serial over 9999 adds digits. A string outside the int range, or a negative
		        	// basin such as -1, makes parseInt throw NumberFormatException.
		        	int notificationId = Integer.parseInt("1" + zaznamIdPovodi + paddedSerial);

		        	PendingIntent returningIntent;
		        	// From API 31 a PendingIntent must declare its mutability. FLAG_UPDATE_CURRENT puts
		        	// this row's extras into a PendingIntent that already exists for the request code.
		        	if (Build.VERSION.SDK_INT >= 31)
		        		returningIntent = PendingIntent.getActivity(context, notificationId, hladinyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					else
						returningIntent = PendingIntent.getActivity(context, notificationId, hladinyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		            
		            builder.setContentTitle(zaznamNazev);
		            StringBuilder popisEN = new StringBuilder();
			        
		            // Type 1 appends the hladina value with the unit m n.m., type 2 the odtok
		            // value with m3s-1, and type 3 only a fixed string. Any other value, such as
		            // 0, leaves the body empty.
		            switch (zaznamTypPrekroceni){
		    			
		    			case 1:
		    				popisEN.append(context.getString(R.string.notifikace_text_hladina) + ": ");
		    				popisEN.append(zaznamHladina);
		    				popisEN.append(" m n.m.");
		    				break;
		    			case 2:
		    				popisEN.append(context.getString(R.string.notifikace_text_odtok) + ": ");
		    				popisEN.append(zaznamOdtok);
		    				popisEN.append(" m3s-1");
		    				break;
		    			case 3:
		    				popisEN.append(context.getString(R.string.notifikace_text_hladina_odtok));
		    				break;
		    		}

		            String realEnter = System.getProperty("line.separator");
		            String korpusText = popisEN.toString();
		            
		            // The expanded view puts the reservoir name on the first line and the body on
		            // the second, joined by the platform line separator.
		            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(zaznamNazev + realEnter + korpusText));
		            builder.setContentText(popisEN.toString());
		            
		            builder.setSmallIcon(R.drawable.ic_notif_icon).setContentIntent(returningIntent);

		            // A non-empty custom file replaces the default notification sound. On Android
		            // O and later, the channel's sound applies instead of this one.
		            if (NadrzeSettingsPreferenceActivity.isNotificationSoundEnabled(context)){
			            //zvuk notifikace
			            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	
			            if (NadrzeSettingsPreferenceActivity.isCustomSoundEnabled(context)){
			            	String zvukSoubor = NadrzeSettingsPreferenceActivity.getSelectedSoundFile(context);
			            	if (!"".equals(zvukSoubor))
			            		alarmSound = Uri.parse(zvukSoubor);
			            }
			            builder.setSound(alarmSound);
		            }
		            
		            // Priority matters only before Android O. From O, the channel's
		            // IMPORTANCE_HIGH applies.
		            builder.setPriority(Notification.PRIORITY_MAX);
		            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		            builder.setGroup(notificationTag);

		            Notification notification = builder.build();
		            
		            if (mNotificationManager != null){
		            	                
		                // A repeated tag and id pair replaces the earlier notification for that
		                // row rather than adding another.
		                mNotificationManager.notify(zaznamIdNadrz, zaznamId, notification);
		            }
				}
			}
			
			//aktualizuj všechny notifikace nádrže
			String[] updateSelectionArgs = { idNadrz };
			ContentValues values = new ContentValues();
			// Records the reset time in milliseconds. Clearing notifikace and typ_prekroceni takes
			// the rows out of this receiver's selection until they are flagged again.
			values.put("ulozeno", new Date().getTime());
			values.put("notifikace", false);
			values.put("typ_prekroceni", 0);
			
			cr.update(WatchContract.watchUri, values, selection, updateSelectionArgs);
		}
		// Closed on both paths, whether or not any row was flagged.
		c.close();
	}
}
