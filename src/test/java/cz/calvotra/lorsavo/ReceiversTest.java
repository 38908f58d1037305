/*
 * Tests of background work on the AppTest fixture, whose portal serves reservoir pages. They cover
 * the settings screen scheduling a repeating download alarm, the boot broadcast re-arming it,
 * SledovanaHladinaReceiver downloading every watched reservoir, HladinyUpdateReceiver downloading
 * one reservoir and posting a limit notification, and the home-screen widget configured from a
 * watch. Downloads complete after the broadcast returns, so tests wait on provider row counts or
 * visible results before asserting. Alarms, notifications, widget views and started activities are
 * read back through Robolectric shadows.
 */
package cz.calvotra.lorsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

import app.provider.LevelContract;
import app.provider.ReservoirContract;
import app.provider.WatchContract;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import cz.calvotra.lorsavo.aktivity.NadrzeSettingsPreferenceActivity;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;
import cz.calvotra.lorsavo.receiver.HladinyUpdateReceiver;
import cz.calvotra.lorsavo.receiver.SledovanaHladinaReceiver;
import cz.calvotra.lorsavo.widget.NadrzeWidget;
import cz.calvotra.lorsavo.widget.WidgetConfigActivity;

public class ReceiversTest extends AppTest {
    /**
     * Now rounded down to a whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, so reading times
     * built from it carry no seconds, like the minute-precision dates the pages show.
     */
    private final long base = System.currentTimeMillis() / 60000 * 60000;

    /**
     * Counts rows of any table, using a selection that takes no arguments.
     */
    private int count(android.net.Uri uri, String selection) {
        Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Broadcasts a download of one basin-1 reservoir and waits until the levels table has grown,
     * so it may only be called when the portal has a reading newer than those stored.
     */
    private void download(String id) throws Exception {
        int before = count(LevelContract.levelsUri, null);
        Intent intent = new Intent(context, HladinyUpdateReceiver.class);
        intent.putExtra("idNadrz", id);
        intent.putExtra("idPovodi", 1);
        context.sendBroadcast(intent);
        waitFor(() -> count(LevelContract.levelsUri, null) > before);
    }

    /**
     * Shadow of the system AlarmManager; its next scheduled alarm shows the repeat interval.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    @Test
    public void settingsScheduleTheDownloadAlarmAndOfferRestart() {
        NadrzeSettingsPreferenceActivity settings = Robolectric.buildActivity(NadrzeSettingsPreferenceActivity.class).setup().get();
        // Every listed setting key must exist on the screen.
        for (String key : new String[]{"upozorneni", "zvuk_notifikace", "vlastni_zvuk", "vyber_souboru", "aut_stahovani", "cas_opakovani", "mazani_historie", "start_okno"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // Turning the download on schedules an alarm at once, with the default interval of 4
        // hours, 14,400,000 ms.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("aut_stahovani", true).commit();
        assertEquals(4 * 3600 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
        // Interval choices map 0 to 10 minutes and 5 to 24 hours; the boot test shows 1 as 30
        // minutes.
        setPreference("cas_opakovani", "0");
        assertEquals(10 * 60 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
        setPreference("cas_opakovani", "5");
        assertEquals(24 * 3600 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("aut_stahovani", false).commit();
        // Turning the download off cancels the alarm.
        assertNull(alarms().getNextScheduledAlarm());

        // start window: cancel puts the old value back, OK restarts from the launcher
        NadrzeSettingsPreferenceActivity.setStartWindow(context, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's handling is queued, so the looper is idled before the setting is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, NadrzeSettingsPreferenceActivity.getStartWindow(context));
        NadrzeSettingsPreferenceActivity.setStartWindow(context, 1);
        // setStartWindow is called again because cancelling reverted the first change.
        clickPositive();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));

        // consent is asked again: the answer is forgotten and given anew
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_PurposeConsents", "0").commit();
        // The consent entry is the screen's last preference group, and its first item's click
        // listener is invoked directly, after "0" was stored as the earlier answer.
        android.preference.PreferenceGroup consent = (android.preference.PreferenceGroup) settings.getPreferenceScreen()
                .getPreference(settings.getPreferenceScreen().getPreferenceCount() - 1);
        consent.getPreference(0).getOnPreferenceClickListener().onPreferenceClick(consent.getPreference(0));
        assertEquals("1111111111", PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", null));
    }

    @Test
    public void rebootRearmsTheAlarm() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("aut_stahovani", true).commit();
        setPreference("cas_opakovani", "1");
        // The boot broadcast is limited to the app's package, so only the app's own receiver gets
        // it.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // Idling delivers the broadcast before the alarm is inspected.
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Setting 1 gives 30 minutes, 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent targets the receiver that downloads the watched reservoirs.
        assertEquals(SledovanaHladinaReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void automaticDownloadFetchesEveryWatchedReservoirAndClearsLoading() throws Exception {
        // Two watched reservoirs, each with one portal reading an hour old, so the run stores
        // exactly two readings.
        watched("ORL", "Orlík", 0).addReading(base - 3600000, "350,00", "40,0");
        watched("SLA", "Slapy", 0).addReading(base - 3600000, "350,00", "40,0");
        // a reservoir of the same id in another basin keeps its own, not yet downloaded, elevations
        ContentValues other = new ContentValues();
        other.put("id_povodi", 2);
        other.put("id_nadrz", "ORL");
        other.put("nazev", "Jiná");
        // A reservoir row with the same id ORL, in basin 2.
        context.getContentResolver().insert(ReservoirContract.reservoirsUri, other);
        context.sendBroadcast(new Intent(context, SledovanaHladinaReceiver.class));
        // The run is done when both readings are stored and no watch is still marked nacitani = 1.
        waitFor(() -> count(LevelContract.levelsUri, null) == 2 && count(WatchContract.watchUri, "nacitani = 1") == 0);
        // The basin-2 ORL row is not marked informace_stazeny = 1, so the download matched the
        // basin as well as the id.
        assertEquals(0, count(ReservoirContract.reservoirsUri, "id_povodi = 2 AND informace_stazeny = 1"));

        // portal down: the loading flags are cleared all the same
        portal.stop();
        context.sendBroadcast(new Intent(context, SledovanaHladinaReceiver.class));
        // Idling delivers the broadcast; the flags are then awaited because the failed download
        // ends later.
        ShadowLooper.idleMainLooper();
        waitFor(() -> count(WatchContract.watchUri, "nacitani = 1") == 0);

        // a page whose date cannot be read: the loading flags are cleared all the same
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            // A seznamMereni table whose only date cell holds a word, which the list parser
            // rejects with ParseException.
            byte[] body = "<table class=\"seznamMereni\"><tr></tr><tr><td class=\"datum\">dnes</td></tr></table>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // Basin 1 now points at this server, so the next run reads this page.
        NadrzeActivity.povodiUrls[1] = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        NadrzeActivity.povodiTypes[1] = 0;
        context.sendBroadcast(new Intent(context, SledovanaHladinaReceiver.class));
        ShadowLooper.idleMainLooper();
        try {
            waitFor(() -> count(WatchContract.watchUri, "nacitani = 1") == 0);
        } finally {
            // Stopped in finally, so the server ends even when the wait fails.
            page.stop(0);
        }
    }

    @Test
    public void reachedLimitPostsNotificationThatOpensTheReservoir() throws Exception {
        // Notifications are on; the limit 350.1 is above the first reading 350,00, so the first
        // download posts nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("upozorneni", true).commit();
        watched("ORL", "Orlík", 350.1).addReading(base - 3600000, "350,00", "40,0");
        download("ORL");
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // A newer reading, 350,25, reaches the limit.
        data.reservoir(1, "ORL").addReading(base, "350,25", "40,0");
        download("ORL");
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The notification carries the reservoir id as its tag and 1 as its id.
        Notification n = shadowOf(nm).getNotification("ORL", 1);
        assertEquals("Orlík", n.extras.getString(Notification.EXTRA_TITLE));
        // Its text shows the limit 350.1 from the watch, not the reading 350,25.
        assertEquals(context.getString(R.string.notifikace_text_hladina) + ": 350.1 m n.m.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, count(WatchContract.watchUri, "notifikace = 0") - 1);

        // The content intent opens HladinyFragmentActivity, and building that activity from it
        // cancels the notification.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HladinyFragmentActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(HladinyFragmentActivity.class, open).setup();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // watched anew (a new row _id): the next notification opens with, and clears, its own row
        watched("SLA", "Slapy", 0);
        context.getContentResolver().delete(WatchContract.watchUri, "id_nadrz = ?", new String[]{"ORL"});
        ContentValues watch = new ContentValues();
        watch.put("id_povodi", 1);
        watch.put("id_nadrz", "ORL");
        watch.put("nazev_nadrze", "Orlík");
        watch.put("hladina", 350.1);
        watch.put("posledni_kontrola", 0);
        context.getContentResolver().insert(WatchContract.watchUri, watch);
        // One minute after base, newer than everything stored, so the download stores it and
        // reaches the limit again.
        data.reservoir(1, "ORL").addReading(base + 60000, "350,30", "40,0");
        download("ORL");
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The only notification is taken whatever its tag, and opening it must clear it.
        open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(HladinyFragmentActivity.class, open).setup();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void widgetIsConfiguredWithAWatchedReservoirAndRefreshedAfterDownloads() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A NadrzeWidget instance, whose id the configuration intent carries.
        int widgetId = shadowOf(manager).createWidget(NadrzeWidget.class, R.layout.nadrze_widget);
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // With no watches, the screen shows only the message and hides the save button.
        WidgetConfigActivity none = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_watches_msg).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.save_button).getVisibility());

        // One watch with a stored reading, so the configuration can offer it and the widget has a
        // row to show.
        watched("ORL", "Orlík", 350.1).addReading(base - 3600000, "350,00", "40,0");
        download("ORL");
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        // The only watch is preselected.
        assertEquals("Orlík", ((Spinner) config.findViewById(R.id.spinner_nadrze)).getSelectedItem());
        config.findViewById(R.id.save_button).performClick();
        // Saving returns RESULT_OK and fills the widget view.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("Orlík", ((TextView) widget.findViewById(R.id.widget_nadrz_titulek)).getText().toString());
        assertEquals("Povodí Vltavy", ((TextView) widget.findViewById(R.id.widget_nadrz_povodi)).getText().toString());
        // Row 1 shows level and outflow as stored, with their decimal commas, in the form "level m
        // / outflow".
        assertEquals("350,00 m / 40,0", ((TextView) widget.findViewById(R.id.odtok_1)).getText().toString());

        data.reservoir(1, "ORL").addReading(base, "350,05", "41,0");
        download("ORL");
        // After the next download the widget is refreshed without another configuration; the wait
        // is for row 1 to show the newest reading.
        waitFor(() -> "350,05 m / 41,0".equals(((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.odtok_1)).getText().toString()));
        widget = shadowOf(manager).getViewFor(widgetId);
        // The previous reading moves down to row 2, so rows run newest first.
        assertEquals("350,00 m / 40,0", ((TextView) widget.findViewById(R.id.odtok_2)).getText().toString());
        // Each row also gets its reading time.
        assertFalse(((TextView) widget.findViewById(R.id.cas_hladiny_1)).getText().toString().isEmpty());
    }
}
