/*
 * Builds the app's settings screen in code and acts on changes to the stored values. Static
 * getters and setters read and write the default shared preferences under the same keys the
 * screen's widgets use, so other classes can query settings without this activity running.
 * onCreate assembles the categories, attaches the screen, wires dependencies, registers the
 * activity as a change listener and remembers the start window value. onSharedPreferenceChanged
 * then reschedules or cancels the repeating download alarm, asks for notification permission, or
 * offers an app restart when the start window changes, until onDestroy unregisters the listener.
 */
package cz.calvotra.lorsavo.aktivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.receiver.SledovanaHladinaReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Built on the framework PreferenceActivity and its preference classes, whose deprecation warnings
 * the annotation silences; the activity itself listens to writes to the default preferences
 * between onCreate and onDestroy.
 */
@SuppressWarnings("deprecation")
public class NadrzeSettingsPreferenceActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = NadrzeSettingsPreferenceActivity.class.getCanonicalName();
    /**
     * List widget for the start window, kept as a field so the restart dialog's cancel button can
     * reset the choice it shows.
     */
    private ListPreference startWindowPreference;
    /**
     * Start window value read when the screen was built; compared with the stored value on each
     * change, and written back if the restart is cancelled.
     */
    private int startWindowValue;
    /**
     * Parallel arrays filled by loadRingtones: the title at index i is shown in the sound list and
     * the URI at the same index is what gets stored. ringtoneUris stays empty until the first
     * load.
     */
    private String[] ringtoneTitles;
    private String[] ringtoneUris = {};


    /**
     * Falls back to false when the key was never written, matching the checkbox default set in
     * onCreate.
     */
    public static boolean isAutoDownloadEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("aut_stahovani",false);
    }

    /**
     * List preferences store their values as strings, so the value is parsed; the fallback "3"
     * equals the list's default and maps to the four-hour interval in onSharedPreferenceChanged. A
     * non-numeric stored string makes Integer.valueOf throw NumberFormatException.
     */
    public static int getRepeatInterval(Context context) {
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
                getString("cas_opakovani","3"));
    }

    /**
     * Parsed the same way as the repeat interval, with "0" as the fallback that matches the
     * history list default.
     */
    public static int getHistoryDeleteMode(Context context) {
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
                getString("mazani_historie","0"));
    }

    /**
     * No widget on this screen writes this key; its value comes from setRecordRemovalOption, and
     * "2" is returned before anything is stored.
     */
    public static int getRecordRemovalOption(Context context) {
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
                getString("odstraneni_zaznamu_vyber","2"));
    }

    /**
     * Same key as startWindowPreference, so the value the widget saves and the value
     * setStartWindow writes are read the same way, with fallback "0".
     */
    public static int getStartWindow(Context context) {
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("start_okno","0"));
    }

    public static boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("upozorneni",false);
    }
    public static boolean isCustomSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vlastni_zvuk",false);
    }
    /**
     * Returns the URI string picked in the sound list, or an empty string when nothing has been
     * picked.
     */
    public static String getSelectedSoundFile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("vyber_souboru","");
    }
    public static boolean isNotificationSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zvuk_notifikace",false);
    }

    /**
     * Walks every sound RingtoneManager lists for TYPE_ALL, which covers ringtones, notification
     * and alarm sounds, and rebuilds both arrays from fresh lists, so a second call replaces the
     * earlier contents rather than appending to them.
     */
    private void loadRingtones() {
        List<String> titles = new ArrayList<>();
        List<String> uris = new ArrayList<>();

        RingtoneManager rm = new RingtoneManager(this);
        rm.setType(RingtoneManager.TYPE_ALL);
        Cursor cursor = rm.getCursor();

        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The URI column holds the collection URI, so the row id is appended to address that
            // one sound; for a collection URI ending in /media and id 12, the stored value ends in
            // /media/12.
            String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" +
                    cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            titles.add(title);
            uris.add(uri);
        }
        ringtoneTitles = titles.toArray(new String[0]);
        ringtoneUris = uris.toArray(new String[0]);
    }

    /**
     * Asks for read access to external storage only on Android 6.0 or later and only while it is
     * not yet granted; request code 150 is the one onRequestPermissionsResult checks before
     * reloading the sounds.
     */
    private void requestStoragePermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        150);
        }
    }

    /**
     * Stores the number as a string because the readers parse strings; commit writes
     * synchronously, so a read right after sees the new value.
     */
    public static void setRecordRemovalOption(Context context, int value) {
                PreferenceManager.getDefaultSharedPreferences(context).
                        edit().
                        putString("odstraneni_zaznamu_vyber",String.valueOf(value)).
                        commit();
    }

    /**
     * While the settings screen is registered, writing this key fires onSharedPreferenceChanged
     * with "start_okno", which may show the restart dialog.
     */
    public static void setStartWindow(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().
                putString("start_okno",String.valueOf(value)).
                commit();
    }

    /**
     * Builds the whole preference tree in code rather than from XML. The order matters:
     * dependencies are set only after setPreferenceScreen attaches the tree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceScreen rootPrefScreen = this.getPreferenceManager().createPreferenceScreen(this);
        rootPrefScreen.setTitle(R.string.nastaveni);

        PreferenceCategory catNotif = new PreferenceCategory(this);
        catNotif.setTitle(R.string.pref_notifications);
        rootPrefScreen.addPreference(catNotif);

        CheckBoxPreference PREF_KEY_upozorneni;
        PREF_KEY_upozorneni = new CheckBoxPreference(this);
        PREF_KEY_upozorneni.setKey("upozorneni");
        PREF_KEY_upozorneni.setDefaultValue(false);
        PREF_KEY_upozorneni.setSummaryOff(R.string.pref_desc_notifications_off);
        PREF_KEY_upozorneni.setSummaryOn(R.string.pref_desc_notifications_on);
        PREF_KEY_upozorneni.setTitle(R.string.pref_title_notifications);
        catNotif.addPreference(PREF_KEY_upozorneni);

        CheckBoxPreference PREF_KEY_zvuk_notifikace;
        PREF_KEY_zvuk_notifikace = new CheckBoxPreference(this);
        PREF_KEY_zvuk_notifikace.setKey("zvuk_notifikace");
        PREF_KEY_zvuk_notifikace.setDefaultValue(false);
        PREF_KEY_zvuk_notifikace.setSummaryOff(R.string.pref_desc_notification_sound_off);
        PREF_KEY_zvuk_notifikace.setSummaryOn(R.string.pref_desc_notification_sound_on);
        PREF_KEY_zvuk_notifikace.setTitle(R.string.pref_title_notification_sound);
        catNotif.addPreference(PREF_KEY_zvuk_notifikace);

        CheckBoxPreference PREF_KEY_vlastni_zvuk;
        PREF_KEY_vlastni_zvuk = new CheckBoxPreference(this);
        PREF_KEY_vlastni_zvuk.setKey("vlastni_zvuk");
        PREF_KEY_vlastni_zvuk.setDefaultValue(false);
        PREF_KEY_vlastni_zvuk.setSummaryOff(R.string.pref_desc_custom_sound_off);
        PREF_KEY_vlastni_zvuk.setSummaryOn(R.string.pref_desc_custom_sound_on);
        PREF_KEY_vlastni_zvuk.setTitle(R.string.pref_title_custom_sound);
        catNotif.addPreference(PREF_KEY_vlastni_zvuk);

        // If custom sound is already on when the screen opens, storage access is requested at
        // once, because the sound list reads the device's sounds.
        if (PREF_KEY_vlastni_zvuk.isChecked()) {
            requestStoragePermission();
        }

        // Requests storage access again whenever a click leaves the box checked; returning true
        // marks the click as handled.
        PREF_KEY_vlastni_zvuk.setOnPreferenceClickListener(preference -> {
            CheckBoxPreference row = (CheckBoxPreference) preference;
            if (row.isChecked()) requestStoragePermission();
            return true;
        });

        // Both the sound list and the channel settings row are created, but only the branch below
        // gives one of them a key and adds it to the screen; the later getKey checks rely on that
        // to tell which one is shown.
        ListPreference PREF_KEY_vyber_souboru;
        PREF_KEY_vyber_souboru = new ListPreference(this);

        Preference PREF_KEY_nastaveni_notifikace;
        PREF_KEY_nastaveni_notifikace = new Preference(this);

        // With an existing notification channel the sound is chosen in the system channel settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ((NotificationManager) Objects.requireNonNull
                        (this.getSystemService(NOTIFICATION_SERVICE))).
                        getNotificationChannel("lorsavo_notif_vlastni_zvuk") != null) {
            // Shows a row that opens the system notification settings for this package's custom
            // sound channel, in place of the in-app sound list.
            PREF_KEY_nastaveni_notifikace.setTitle(R.string.pref_title_notification_settings);
            PREF_KEY_nastaveni_notifikace.setKey("preference_nastaveni_channel");
            PREF_KEY_nastaveni_notifikace.setOnPreferenceClickListener(preference -> {
                Intent i = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, this.getPackageName());
                i.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID,"lorsavo_notif_vlastni_zvuk");
                startActivity(i);
                return true;
            });
            catNotif.addPreference(PREF_KEY_nastaveni_notifikace);
        } else {
            // Before Android 8.0, or when that channel does not exist, the device sounds are
            // loaded and offered as a list; the chosen URI is stored under the key
            // getSelectedSoundFile reads.
            loadRingtones();
            PREF_KEY_vyber_souboru.setTitle(R.string.pref_title_select_file);
            PREF_KEY_vyber_souboru.setKey("vyber_souboru");
            PREF_KEY_vyber_souboru.setEntries(ringtoneTitles);
            PREF_KEY_vyber_souboru.setEntryValues(ringtoneUris);
            PREF_KEY_vyber_souboru.setSummary(R.string.pref_desc_select_file);
            PREF_KEY_vyber_souboru.setDialogTitle(R.string.pref_title_select_file);
            catNotif.addPreference(PREF_KEY_vyber_souboru);
        }

        PreferenceCategory catDownload = new PreferenceCategory(this);
        catDownload.setTitle(R.string.download);
        rootPrefScreen.addPreference(catDownload);

        CheckBoxPreference PREF_KEY_aut_stahovani;
        PREF_KEY_aut_stahovani = new CheckBoxPreference(this);
        PREF_KEY_aut_stahovani.setKey("aut_stahovani");
        PREF_KEY_aut_stahovani.setDefaultValue(false);
        PREF_KEY_aut_stahovani.setSummaryOff(R.string.auto_download_summary_off);
        PREF_KEY_aut_stahovani.setSummaryOn(R.string.auto_download_summary_on);
        PREF_KEY_aut_stahovani.setTitle(R.string.auto_download);
        catDownload.addPreference(PREF_KEY_aut_stahovani);

        ListPreference PREF_KEY_cas_opakovani;
        PREF_KEY_cas_opakovani = new ListPreference(this);
        // The default "3" matches the getRepeatInterval fallback, so the widget and the alarm code
        // agree before the user picks anything.
        PREF_KEY_cas_opakovani.setDefaultValue("3");
        PREF_KEY_cas_opakovani.setEntries(R.array.repeat_interval_values);
        PREF_KEY_cas_opakovani.setEntryValues(R.array.repeat_interval_real_values);
        PREF_KEY_cas_opakovani.setSummary(R.string.repeat_interval_summary);
        PREF_KEY_cas_opakovani.setTitle(R.string.repeat_interval);
        PREF_KEY_cas_opakovani.setKey("cas_opakovani");
        PREF_KEY_cas_opakovani.setDialogTitle(R.string.repeat_interval);
        catDownload.addPreference(PREF_KEY_cas_opakovani);

        PreferenceCategory catHistory = new PreferenceCategory(this);
        catHistory.setTitle(R.string.history);
        rootPrefScreen.addPreference(catHistory);

        ListPreference PREF_KEY_mazani_historie;
        PREF_KEY_mazani_historie = new ListPreference(this);
        PREF_KEY_mazani_historie.setDefaultValue("0");
        PREF_KEY_mazani_historie.setEntries(R.array.pref_entries_whenshouldhistorybedeleted);
        PREF_KEY_mazani_historie.setEntryValues(R.array.pref_entryvalues_whenshouldhistorybedeleted);
        PREF_KEY_mazani_historie.setSummary(R.string.when_is_history_deleted_summary);
        PREF_KEY_mazani_historie.setTitle(R.string.history);
        PREF_KEY_mazani_historie.setKey("mazani_historie");
        PREF_KEY_mazani_historie.setDialogTitle(R.string.history);
        catHistory.addPreference(PREF_KEY_mazani_historie);

        PreferenceCategory catStartWindow = new PreferenceCategory(this);
        catStartWindow.setTitle(R.string.windows);
        rootPrefScreen.addPreference(catStartWindow);

        startWindowPreference = new ListPreference(this);
        startWindowPreference.setDefaultValue("0");
        startWindowPreference.setEntries(R.array.start_window_values);
        startWindowPreference.setEntryValues(R.array.start_window_real_values);
        startWindowPreference.setSummary(R.string.start_window_summary);
        startWindowPreference.setTitle(R.string.start_window);
        startWindowPreference.setKey("start_okno");
        startWindowPreference.setDialogTitle(R.string.start_window);
        catStartWindow.addPreference(startWindowPreference);

        PreferenceCategory catConsent = new PreferenceCategory(this);
        catConsent.setTitle(R.string.pref_consent);
        rootPrefScreen.addPreference(catConsent);

        Preference PREF_KEY_consent;
        PREF_KEY_consent = new Preference(this);
        PREF_KEY_consent.setTitle(R.string.pref_consent_title);

        // Resets the stored consent state with the Google User Messaging Platform, requests fresh
        // consent info and, on success, shows the consent form if one is required. Errors from
        // either step are logged with their code and message.
        PREF_KEY_consent.setOnPreferenceClickListener(preference -> {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(getBaseContext());

            consentInformation.reset();

            ConsentRequestParameters request = new ConsentRequestParameters.Builder()
                    .build();

            consentInformation.requestConsentInfoUpdate(this, request,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, error -> {
                        if (error != null) {
                            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                        }
                        consentInformation.complete();
                    }),
                    error -> Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage())));
            return true;
        });

        catConsent.addPreference(PREF_KEY_consent);

        // The tree is attached before the setDependency calls, since each dependency is found by
        // looking up its key in the attached hierarchy.
        setPreferenceScreen(rootPrefScreen);

        PREF_KEY_zvuk_notifikace.setDependency("upozorneni");
        PREF_KEY_vlastni_zvuk.setDependency("upozorneni");
        PREF_KEY_vlastni_zvuk.setDependency("zvuk_notifikace");

        // Only the row added in the branch above has a key, so dependencies are set only on the
        // one that is on screen.
        if (PREF_KEY_vyber_souboru.getKey() != null) {
            PREF_KEY_vyber_souboru.setDependency("upozorneni");
            PREF_KEY_vyber_souboru.setDependency("zvuk_notifikace");
            PREF_KEY_vyber_souboru.setDependency("vlastni_zvuk");
        }

        if (PREF_KEY_nastaveni_notifikace.getKey() != null) {
            PREF_KEY_nastaveni_notifikace.setDependency("upozorneni");
            PREF_KEY_nastaveni_notifikace.setDependency("zvuk_notifikace");
            PREF_KEY_nastaveni_notifikace.setDependency("vlastni_zvuk");
        }

        // The repeat interval list is enabled only while automatic download is checked.
        PREF_KEY_cas_opakovani.setDependency("aut_stahovani");

        // Registered here and unregistered in onDestroy, so the change handler runs only while
        // this activity exists.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Read after the widgets exist, so it holds the stored value at opening; later changes are
        // compared against it.
        startWindowValue = getStartWindow(this);
    }

    /**
     * Asks whether to restart after the start window changed. OK closes this screen, broadcasts
     * the change inside this package, calls SledovaniActivity.setActive(false) and starts the
     * app's launch intent in a new task with CLEAR_TOP, so the app opens again from its launch
     * screen. Cancel writes back the old value and resets the list.
     */
    private AlertDialog createRestartDialog() {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.pref_restart_dialog_title)
                .setMessage(R.string.pref_restart_description)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent intent = new Intent("cz.calvotra.lorsavo.action.ACTION_ZMENA_UVODNI_OBRAZOVKY");
                        intent.setPackage("cz.calvotra.lorsavo");
                        getBaseContext().sendBroadcast(intent);
                        SledovaniActivity.setActive(false);
                        Intent restartIntent = getBaseContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                        restartIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        startActivity(restartIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // This write fires onSharedPreferenceChanged again, but the stored value
                        // now equals startWindowValue, so no second dialog appears. setValueIndex
                        // then takes the old value as an index into the list's entry values.
                        setStartWindow(getBaseContext(),startWindowValue);
                        startWindowPreference.setValueIndex(startWindowValue);
                    }
                })
                .create();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the request from requestStoragePermission is handled here. An empty result array,
        // as when the request is interrupted, or a denial leaves the sound list unchanged.
        if (requestCode == 150) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadRingtones();
                // The in-app list, when shown, takes the reloaded sounds.
                ListPreference soundList = (ListPreference) findPreference("vyber_souboru");
                // findPreference returns null when the channel settings row was shown instead of
                // the list; the reloaded arrays then stay only in the fields.
                if (soundList != null) {
                    soundList.setEntries(ringtoneTitles);
                    soundList.setEntryValues(ringtoneUris);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts to writes of four keys; any other key matches no case and has no effect.
        switch (key) {
            case "cas_opakovani":
            case "aut_stahovani":
                // The same explicit intent and request code 0 are used for scheduling and for
                // cancelling, so the PendingIntent built here matches the one set earlier, and the
                // alarm is replaced or cancelled rather than added twice.
                final Intent intent = new Intent(this,SledovanaHladinaReceiver.class);
                PendingIntent pendingIntent;
                // Android 12 and later require a mutability flag, so IMMUTABLE is added there;
                // CANCEL_CURRENT replaces any earlier PendingIntent with the same identity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(this,0,intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this,0,intent, 0);
                }

                // Both keys reach this point, so changing either the checkbox or the interval
                // reschedules from the current values of both.
                if (isAutoDownloadEnabled(this)) {
                    final long interval;
                    // Maps the list index to milliseconds; the default 3 gives 4 * 60 * 60 * 1000
                    // = 14,400,000 ms, four hours. The largest, 24 hours, is 86,400,000, which
                    // still fits in an int before widening to long. Unknown indexes fall back to
                    // four hours.
                    switch (getRepeatInterval(this)) {
                        case 0:
                            interval = 10 * 60 * 1000;
                            break;
                        case 1:
                            interval = 30 * 60 * 1000;
                            break;
                        case 2:
                            interval = 60 * 60 * 1000;
                            break;
                        case 3:
                            interval = 4 * 60 * 60 * 1000;
                            break;
                        case 4:
                            interval = 12 * 60 * 60 * 1000;
                            break;
                        case 5:
                            interval = 24 * 60 * 60 * 1000;
                            break;
                        default:
                            interval = 4 * 60 * 60 * 1000;
                    }

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake
                    // the device. The first run comes one interval from now, and then one every
                    // interval.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + interval,
                            interval,
                            pendingIntent);
                } else {
                    ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
                }
                break;
            case "upozorneni":
                // Asks for the runtime notification permission only on Android 13 and later, only
                // when notifications were just turned on, and only if it is not yet granted.
                if (isNotificationEnabled(this) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED)) {

                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, 200);
                }
                break;
            case "start_okno":

                // The dialog appears only for a real change; writing back the same value, as the
                // cancel button does, shows nothing.
                if (startWindowValue != getStartWindow(this)) {
                    createRestartDialog().show();
                }
                break;
        }
    }
}
