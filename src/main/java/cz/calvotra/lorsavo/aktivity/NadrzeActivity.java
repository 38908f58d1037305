/*
 * Shows the reservoirs of one chosen river basin, read through a content resolver, and opens a
 * reservoir's level history when one is tapped. The chosen basin index is kept in default shared
 * preferences under "zvolenePovodi". When no index is stored, a basin dialog appears first, and
 * picking a basin calls selectPovodi. selectPovodi sets the title, asks for a download if the
 * local table is empty, reloads the list, registers the start and updated receivers and starts the
 * consent request. The start receiver turns the refresh menu item into a loader, and reloadList,
 * called by the update receiver, turns it back; onDestroy closes the cursor and unregisters both
 * receivers.
 */
package cz.calvotra.lorsavo.aktivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ui.reservoir.NameAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;
import cz.calvotra.lorsavo.receiver.NadrzeUpdateReceiver;

import app.provider.LevelContract;
import app.provider.ReservoirContract;

import ads.AdBannerFactory;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hlavní aktivita zobrazující seznam nádrží.
 */
public class NadrzeActivity extends Activity {

    // Tag pro logování
    private static final String TAG = NadrzeActivity.class.getName();

    // Informace o povodí
    public static final String[] povodiNames = {"Povodí Ohře", "Povodí Vltavy", "Povodí Moravy", "Povodí Odry", "Povodí Labe"};
    /**
     * Holds one entry per name in povodiNames, so an index from the basin dialog also indexes this
     * array.
     */
    public static final String[] povodiUrls = {
            "https://sap.poh.cz/portal/Nadrze/cz/",
            "https://www.pvl.cz/portal/Nadrze/cz/",
            "https://sap.pmo.cz/portal/Nadrze/cz/",
            "https://www.pod.cz/portal/Nadrze/cz/",
            "http://www.pla.cz/portal/nadrze/cz/"
    };
    /**
     * Also has one entry per name in povodiNames, indexed the same way.
     */
    public static final int[] povodiTypes = {1,1,1,1,1};

    // Datový adaptér obsahující seznam nádrží
    private NameAdapter cursorAdapter = null;

    // Objekt reprezentující reklamu
    private AdView adView;

    // Objekt pro dotazování na souhlas GDPR
    private ConsentInformation consentInfo;

    // Příznak, zda již bylo zahájeno načítání reklam
    private final AtomicBoolean adsRequested = new AtomicBoolean(false);

    // Příznak aktivní aktivity
    private static boolean active = false;

    // Callback volaný po úspěšné aktualizaci informací o souhlasu GDPR
    private void showConsentForm() {
        // The consent SDK loads and shows the form only when it reports one is required; in both
        // cases onConsentUpdated runs afterwards, with a null error on success.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentUpdated);
    }

    /**
     * Metoda inicializující dotazování pro souhlas GDPR
     */
    private void requestConsent() {
        ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // On success the form step runs; on failure the error is only logged and no ads are loaded
        // from that callback.
        consentInfo.requestConsentInfoUpdate(this, consentRequestParameters, this::showConsentForm, NadrzeActivity::logError);
        // Checked straight after the update request, so consent stored earlier lets ads load
        // without waiting for the callbacks; adsRequested stops the callback path from loading a
        // second time.
        if (consentInfo.canRequestAds()) {
            loadAds();
        }
    }

    /**
     * Metoda vracející příznak aktivní aktivity
     *
     * @return True, je-li aktivita aktivní
     */
    public static boolean isActive() {
        return active;
    }

    /**
     * Callback volaný po dokončení formuláře GDPR
     *
     * @param consentError Chyba nebo null, není-li chyba
     */
    private void onConsentUpdated(FormError consentError) {
        // An error is only logged, and the flow still reaches the canRequestAds check, so ads can
        // load if existing consent allows it.
        if (consentError != null) {
            // Handle the error.
            Log.w(TAG, String.format("%s: %s",
                    consentError.getErrorCode(),
                    consentError.getMessage()));
        }
        if (consentInfo.canRequestAds()) {
            loadAds();
        }
    }

    /**
     * Obsluha vyskytnuté chyby
     *
     * @param consentError Chyba
     */
    private static void logError(FormError consentError) {
        // Handle the error.
        Log.w(TAG, String.format("%s: %s",
                consentError.getErrorCode(),
                consentError.getMessage()));
    }

    /**
     * Metoda smaže stará měření v databázi podle nastavení uživatele.
     */
    private void deleteOldRecords() {
        // Mode 0 or below keeps all history. Modes 1 to 4 move the cutoff back 7 days, 14 days, 1
        // month or 6 months, and any other positive mode moves it back one year; e.g. mode 2 on
        // the 20th gives a cutoff on the 6th of the same month.
        if (NadrzeSettingsPreferenceActivity.getHistoryDeleteMode(this) > 0) {
            Calendar date = Calendar.getInstance();
            switch (NadrzeSettingsPreferenceActivity.getHistoryDeleteMode(this)) {
                case 1:
                    date.add(Calendar.DAY_OF_MONTH, -7);
                    break;
                case 2:
                    date.add(Calendar.DAY_OF_MONTH, -14);
                    break;
                case 3:
                    date.add(Calendar.MONTH, -1);
                    break;
                case 4:
                    date.add(Calendar.MONTH, -6);
                    break;
                default:
                    date.add(Calendar.YEAR, -1);
            }
            // The cutoff is converted to epoch milliseconds and bound as a string argument, so
            // rows whose datum compares lower are removed.
            long datetime = date.getTime().getTime();
            ContentResolver cr = getContentResolver();
            cr.delete(LevelContract.levelsUri, "datum < ?", new String[] {String.valueOf(datetime)});
        }
    }

    /**
     * Zobrazení nádrží na povodí.
     *
     * @param idPovodi Číslo vybraného povodí
     */
    private void selectPovodi(final int idPovodi) {
        // idPovodi indexes povodiNames directly, so it must lie between 0 and 4; it comes from a
        // dialog position or the stored preference.
        setTitle(povodiNames[idPovodi]);
        // The download is posted with a delay, so reloadList runs first and shows whatever the
        // local table already holds, possibly nothing.
        requestUpdateIfEmpty(idPovodi);
        reloadList(idPovodi);

        // Registrace receiveru na nastartování stahování nových dat
        IntentFilter startFilter = new IntentFilter();
        startFilter.addAction("cz.calvotra.lorsavo.action.NADRZE_START");
        // selectPovodi runs again for every basin picked in the dialog, so the earlier receiver is
        // unregistered before being replaced; otherwise both would stay registered and react to
        // each broadcast.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
        }
        startReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent i) {
                // Shows the loader in the refresh item and a short toast when a download starts.
                setLoading(true);
                Toast toast = Toast.makeText(context, R.string.upozorneni_aktualizuji_se, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        ContextCompat.registerReceiver(this, startReceiver, startFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Registrace receiveru na přijetí nových dat
        IntentFilter updatedFilter = new IntentFilter();
        updatedFilter.addAction("cz.calvotra.lorsavo.action.NADRZE_UPDATED");
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent i) {
                // A missing extra reads as 0, so only an explicit value of 1 shows the connection
                // error toast; the list is reloaded in either case.
                int errCode = i.getIntExtra("chybaPripojeni", 0);
                if (errCode == 1) {
                    Toast toast = Toast.makeText(context, R.string.chyba_nelze_pripojit, Toast.LENGTH_SHORT);
                    toast.show();
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Reloads whichever basin is currently stored, and reloadList also clears the
                // loader that the start receiver set.
                int idPovodi = sp.getInt("zvolenePovodi", -1);
                reloadList(idPovodi);
            }
        };
        ContextCompat.registerReceiver(this, updateReceiver, updatedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Runs on each basin selection; adsRequested keeps the banner from being loaded more than
        // once.
        requestConsent();
    }

    /**
     * Metoda kontrolující obsah listu nádrží. Pokud je prázdný, vyžádá aktualizaci.
     *
     * @param idPovodi Číslo povodí
     */
    private void requestUpdateIfEmpty(final int idPovodi) {
        // Pokud je lokální DB nádrží prázdná, vyžádá aktualizaci
        Cursor c = this.getContentResolver()
                .query(
                        ReservoirContract.reservoirsUri,
                        ReservoirContract.reservoirProjection,
                        "id_povodi = ?",
                        new String[]{ String.valueOf(idPovodi) },
                        "_id DESC"
                );
        // The cursor is used only for its row count and is closed below.
        int reservoirs = c.getCount();
        if (reservoirs == 0) {
            View v = this.getWindow().getDecorView();
            // Posting to the decor view delays the broadcast until after the current main-thread
            // work, by which point selectPovodi has registered both receivers.
            v.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        // Explicit intent to the update receiver, carrying the basin whose
                        // reservoirs are missing.
                        Intent updateIntent = new Intent(getBaseContext(), NadrzeUpdateReceiver.class);
                        updateIntent.putExtra("idPovodi", idPovodi);
                        sendBroadcast(updateIntent);
                    }
                },
                1
            );
        }
        c.close();
    }

    /**
     * Znovu načte seznam nádrží povodí
     * @param idPovodi Číslo povodí, které se bude načítat
     */
    private void reloadList(final int idPovodi) {
        // The current cursor is closed before the new query replaces it.
        if (cursorAdapter != null) {
            cursorAdapter.getCursor().close();
        }
        Cursor reservoirs = this.getContentResolver()
                .query(
                        ReservoirContract.reservoirsUri,
                        ReservoirContract.reservoirProjection,
                        "id_povodi = ?",
                        new String[]{String.valueOf(idPovodi)},
                        "nazev ASC"
                );
        // The first call creates the adapter and attaches it to the list; later calls only swap
        // the cursor, so the list keeps the same adapter.
        if (cursorAdapter == null) {
            cursorAdapter = new NameAdapter(this, reservoirs, 0);
            ListView lv = findViewById(R.id.listView);
            lv.setAdapter(cursorAdapter);
        }
        else {
            cursorAdapter.changeCursor(reservoirs);
        }
        // The loader is cleared on every reload, both after a basin is picked and after new data
        // arrives.
        setLoading(false);
    }

    /**
     * Metoda vyřizující načtení reklam.
     */
    private void loadAds() {
        // getAndSet returns the previous value, so only the first call in this activity instance
        // gets past this line.
        if (adsRequested.getAndSet(true)) {
            return;
        }
        AdBannerFactory.ConsentStatus consentStatus = AdBannerFactory.getConsentStatus(this);
        // When the stored status is NONE while the SDK allows ad requests, the SDK's stored
        // consent state is cleared.
        if (consentStatus == AdBannerFactory.ConsentStatus.NONE && consentInfo.canRequestAds()) {
            consentInfo.reset();
        }
        // The banner is created once, from the factory, and placed into bannerLayout.
        if (adView == null) {
            adView = AdBannerFactory.createAdView(this, "ca-app-pub-0000000000000000/0000000000", getWindowManager());
            LinearLayout layout = findViewById(R.id.bannerLayout);
            layout.addView(adView);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Test device IDs are set before loadAd, so this request uses that configuration.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(AdBannerFactory.getTestDeviceIds())
                .build());
        adView.loadAd(adRequest);
    }

    /**
     * Metoda vracející dialog se seznamem povodí.
     *
     * @return Objekt s okamžitě vrácenou instancí dialogu
     */
    protected AlertDialog createPovodiDialog() {
        // The items are povodiNames, so the clicked position is the basin index.
        return new AlertDialog.Builder(this)
                .setItems(povodiNames, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int idPovodi) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = sp.edit();
                        // commit writes synchronously before selectPovodi runs, so code that later
                        // reads the preference sees the new basin.
                        editor.putInt("zvolenePovodi", idPovodi).commit();
                        selectPovodi(idPovodi);
                    }
                })
                .setTitle(R.string.povodi_dialog_title)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling while no basin is stored closes the activity, since there is
                        // nothing to list; with a stored basin the dialog just closes.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        int idPovodi = sp.getInt("zvolenePovodi", -1);
                        if (idPovodi == -1) {
                            finish();
                        }
                    }
                })
                .create();
    }

    /**
     * Stays null until onCreateOptionsMenu runs, and until then setLoading does nothing.
     */
    private Menu optionsMenu;

    /**
     * Metoda měnící stav animovaného tlačítka v titulku.
     *
     * @param loading True, je-li zapnuto načítání
     */
    public void setLoading(boolean loading) {
        if (optionsMenu != null) {
            MenuItem mi = optionsMenu.findItem(R.id.aktualizovatItem);
            if (mi != null) {
                if (loading) {
                    mi.setActionView(R.layout.loader_layout);
                }
                else {
                    mi.setActionView(null);
                }
            }
        }
    }

    // Receiver na začátek stahování nových dat
    private BroadcastReceiver startReceiver = null;

    // Receiver na přijetí nových dat
    private BroadcastReceiver updateReceiver = null;

    /**
     * Vytvoření aktivity a inicializace listenerů.
     *
     * @param inState Předchozí stav aktivity
     */
    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        // Marked active before any branch, so other activities see this one as running during its
        // start.
        active = true;

        // Aktivace zpětné navigace v horní liště, pokud je spuštěno sledování
        if (SledovaniActivity.isActive()) {
            // The up arrow is shown only while SledovaniActivity is active; the home item then
            // just finishes this activity.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Old measurements are pruned every time the activity is created, before the layout is
        // set.
        this.deleteOldRecords();
        setContentView(R.layout.activity_nadrze);
        ListView lv = findViewById(R.id.listView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView al, View v, int position, long id) {
                // The tapped row is read from the adapter's current cursor, moved to the clicked
                // position, to get the reservoir id and name.
                NameAdapter nameAdapter = (NameAdapter) al.getAdapter();
                Cursor clickedCursor = nameAdapter.getCursor();
                clickedCursor.moveToPosition(position);
                int idIndex = clickedCursor.getColumnIndex("id_nadrz");
                int nameIndex = clickedCursor.getColumnIndex("nazev");
                Intent intent = new Intent(getBaseContext(), HladinyFragmentActivity.class);
                intent.putExtra("extraIdNadrz", clickedCursor.getString(idIndex));
                intent.putExtra("extraNazevNadrze", clickedCursor.getString(nameIndex));
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Passes the stored basin, -1 if none, along with the reservoir.
                int idPovodi = sp.getInt("zvolenePovodi", -1);
                intent.putExtra("extraIdPovodi", idPovodi);
                startActivity(intent);
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int idPovodi = sp.getInt("zvolenePovodi", -1);
        // With no stored basin the dialog decides. With start window 1, and SledovaniActivity not
        // running, the app switches to it. Otherwise the stored basin is shown.
        if (idPovodi == -1) {
            AlertDialog dialog = createPovodiDialog();
            dialog.show();
        }
        else if (NadrzeSettingsPreferenceActivity.getStartWindow(this) == 1 && !SledovaniActivity.isActive()) {
            // Cleared before redirecting, because this instance finishes straight away and never
            // lists anything.
            active = false;
            startActivity(new Intent(this, SledovaniActivity.class));
            finish();
        }
        else {
            selectPovodi(idPovodi);
        }
    }

    /**
     * Vytvoření položek horní lišty.
     *
     * @param menu Lišta
     * @return Příznak pokračování
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setLoading can reach the refresh item later.
        optionsMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nadrze_activity_actions, menu);
        // The entry for SledovaniActivity is hidden while that activity is already active.
        if (SledovaniActivity.isActive()) {
            MenuItem sledovaniItem = menu.findItem(R.id.sledovaniItem);
            sledovaniItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uzavření datových zdrojů.
     */
    @Override
    public void onDestroy() {
        // Closes the list cursor and unregisters both receivers registered by selectPovodi, if
        // they were ever created.
        if (cursorAdapter != null) {
            cursorAdapter.getCursor().close();
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
        }
        // Cleared before super so isActive reports false once this instance is gone.
        active = false;
        super.onDestroy();
    }

    /**
     * Obsluha kliknutí položek v horní liště.
     *
     * @param item Vybraná položka
     * @return Příznak zpracování události
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.smazatItem:
                Intent purgeIntent = new Intent(this, SmazatActivity.class);
                startActivity(purgeIntent);
                return true;
            case R.id.nastaveniItem:
                Intent nastaveniIntent = new Intent(this, NadrzeSettingsPreferenceActivity.class);
                startActivity(nastaveniIntent);
                return true;
            case R.id.aktualizovatItem:
                // Manual refresh sends the same broadcast as requestUpdateIfEmpty, but at once;
                // with no stored basin it carries -1.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                int idPovodi = sp.getInt("zvolenePovodi", -1);
                Intent updateIntent = new Intent(this, NadrzeUpdateReceiver.class);
                updateIntent.putExtra("idPovodi", idPovodi);
                sendBroadcast(updateIntent);
                return true;
            case R.id.uPovodiItem:
                AlertDialog dialog = createPovodiDialog();
                dialog.show();
                return true;
            case R.id.sledovaniItem:
                startActivity(new Intent(this, SledovaniActivity.class));
                return true;
            case R.id.oProgramuItem:
                startActivity(new Intent(this, OProgramuActivity.class));
                return true;
            case R.id.reportItem:
                // The message/rfc822 type makes the chooser offer mail apps for the report.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                try {
                    // The subject adds the app's version name; if the package lookup fails, the
                    // stack trace is printed and the mail goes out without a subject.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.email_predmet) + " v. " + this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName);
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Wrapped in a chooser titled with the report string, so the user picks the mail
                // app each time.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.poslat_chybu)));
                return true;
        }
        // Unhandled items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
