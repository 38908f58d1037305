/*
 * Shows the watched reservoirs from the watch content provider in a list ordered by the "poradi"
 * column, and lets the user open, edit or stop watching each row. refreshList rebuilds the list
 * after each dialog action and on each of three app broadcasts. The update broadcast can also
 * clear the loading indicator that the refresh action turns on. A static flag tells whether an
 * instance is alive, and ads load at most once per instance, only after the consent flow started
 * at the end of onCreate allows them.
 */
package cz.calvotra.lorsavo.aktivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import ads.AdBannerFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;
import cz.calvotra.lorsavo.receiver.SledovanaHladinaReceiver;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import app.provider.WatchContract;

import ui.reservoir.ReservoirDetailAdapter;

public class SledovaniActivity extends Activity {

  /**
   * Log tag, shared by the instance and the static consent error logger.
   */
  private static final String tag = SledovaniActivity.class.getName();

  /**
   * Shared by all instances: onCreate sets it and onDestroy clears it, so it reflects whichever
   * instance ran last.
   */
  private static boolean active = false;

  private AdView adView;
  private ConsentInformation consentInformation;
  private BroadcastReceiver updateReceiver, homeScreenReceiver;
  /**
   * Kept from onCreateOptionsMenu so setLoadingIndicator can reach the refresh item; while it is
   * null, setLoadingIndicator does nothing.
   */
  private Menu menu;
  /**
   * Null until the first refreshList; it holds the current list cursor, which refreshList and
   * onDestroy close.
   */
  private ReservoirDetailAdapter adapter = null;

  /**
   * Both requestConsent and onConsentUpdated may call loadAds, and this flag lets only the first
   * call through.
   */
  private final AtomicBoolean adsRequested = new AtomicBoolean(false);

  private void loadAds() {
    // getAndSet returns the old value and sets true in one step, so every call after the first
    // returns here.
    if (adsRequested.getAndSet(true)) {
      return;
    }
    // If AdBannerFactory reports consent status NONE while the SDK still allows ads, the stored
    // consent information is reset before the banner is built.
    if (AdBannerFactory.getConsentStatus(this) == AdBannerFactory.ConsentStatus.NONE && consentInformation.canRequestAds()) {
      consentInformation.reset();
    }
    // The banner is created and added to its layout only once, even if loadAds were reached again.
    if (adView == null) {
      adView = AdBannerFactory.createAdView(getBaseContext(), "YOUR_AD_UNIT_ID", getWindowManager());
      LinearLayout layout = findViewById(R.id.adViewSledovaniLayout);
      layout.addView(adView);
    }
    AdRequest adRequest = new AdRequest.Builder().build();
    // The test device list is set before loadAd so that this request already uses it.
    MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(AdBannerFactory.getTestDeviceIds()).build());
    adView.loadAd(adRequest);
  }

  /**
   * On confirm, deletes the watched row with this _id. The toast shows only when exactly one row
   * went, but the list refreshes either way. Cancel only closes the dialog.
   */
  private AlertDialog createDeleteDialog(final long id) {
    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    adb.setTitle(R.string.dialog_delete_title);
    adb.setMessage(R.string.dialog_delete_message);
    adb.setPositiveButton(R.string.dialog_delete_positive, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        ContentResolver cr = getContentResolver();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { String.valueOf(id)};
        int deletedCount = cr.delete(WatchContract.watchUri, whereClause, whereArgs);
        if (deletedCount == 1) {
          Toast.makeText(getBaseContext(), R.string.toast_delete, Toast.LENGTH_SHORT).show();
        }
        refreshList();
      }
    });
    adb.setNegativeButton(R.string.zrusit, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    return adb.create();
  }

  /**
   * Reads the row's current hladina and odtok, pre-fills two edit boxes and, on OK, writes the
   * parsed values back to the same row. Only the first matching row is read.
   */
  private AlertDialog createEditDialog(final long id) {
    ContentResolver cr = getContentResolver();
    String selection = "_id = ?";
    String[] selectionArgs = new String[] {String.valueOf(id)};
    Cursor c = cr.query(WatchContract.watchUri, WatchContract.watchProjection, selection, selectionArgs, null);
    int hladinaCol = c.getColumnIndex("hladina");
    int odtokCol = c.getColumnIndex("odtok");
    c.moveToFirst();
    double hladina = c.getDouble(hladinaCol);
    double odtok = c.getDouble(odtokCol);
    c.close();
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View dialogView = layoutInflater.inflate(R.layout.dialog_upravit_sledovanou_nadrz, findViewById(R.id.dialog_upravit_sledovanou_nadrz_layout_root));

    final EditText hladinaEditText = dialogView.findViewById(R.id.dialog_upravit_sledovanou_nadrz_hladina_editbox);
    // A stored 0 shows as an empty box. Because an empty box is saved as 0, opening and confirming
    // without changes writes the same values back.
    if (hladina == 0) {
      hladinaEditText.getEditableText().append("");
    }
    else {
      hladinaEditText.getEditableText().append(String.valueOf(hladina));
    }
    final EditText odtokEditText = dialogView.findViewById(R.id.dialog_upravit_sledovanou_nadrz_odtok_editbox);
    if (odtok == 0) {
      odtokEditText.getEditableText().append("");
    }
    else {
      odtokEditText.getEditableText().append(String.valueOf(odtok));
    }

    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    adb.setTitle(R.string.dialog_error_value);
    adb.setView(dialogView);
    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Commas become dots because Double.valueOf accepts only a dot: "12,5" parses as 12.5.
        String hladina = hladinaEditText.getText().toString().trim().replace(",", ".");
        String odtok = odtokEditText.getText().toString().trim().replace(",", ".");
        Double h;
        Double o;
        // With both boxes empty, nothing is written to the provider.
        if ("".equals(hladina) && "".equals(odtok)) {
          dialog.cancel();
        }
        else {
          // A single empty box is stored as 0, and the other value is still saved.
          if ("".equals(hladina)) {
            hladina = "0";
          }
          try {
            h = Double.valueOf(hladina);
          } catch (NumberFormatException e) {
            // An unparseable value cancels the dialog and returns before any write, toast or
            // refresh.
            dialog.cancel();
            return;
          }
          // The pattern rounds to at most three decimals (HALF_EVEN by default) and drops trailing
          // zeros: 245.12345 becomes "245.123". The formatter uses the default locale's decimal
          // separator, so a comma is turned back into a dot before parsing.
          DecimalFormat df = new DecimalFormat("#####.###");
          h = Double.valueOf(df.format(h).replace(",", "."));
          if ("".equals(odtok)) {
            odtok = "0";
          }
          try {
            o = Double.valueOf(odtok);
          } catch  (NumberFormatException e) {
            dialog.cancel();
            return;
          }
          // The same rounding is applied to the outflow value.
          o = Double.valueOf(df.format(o).replace(",", "."));

          ContentValues cv = new ContentValues();
          cv.put("hladina", h);
          cv.put("odtok", o);
          ContentResolver cr = getContentResolver();
          String where = "_id = ?";
          String[] selectionArgs = new String[]{String.valueOf(id)};
          cr.update(WatchContract.watchUri, cv, where, selectionArgs);
        }
        // The toast and the refresh run on every OK press but an unreadable number, including the
        // both-empty case.
        Toast.makeText(getBaseContext(), R.string.toast_error_changed, Toast.LENGTH_SHORT).show();
        refreshList();
      }
    });
    adb.setNegativeButton(R.string.zrusit, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    AlertDialog dialog = adb.create();
    // When the dialog appears, the soft keyboard is requested for the level box, since it is
    // pre-filled first.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hladinaEditText, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    return dialog;
  }

  public static boolean isActive() {
    return active;
  }

  /**
   * Starts the consent update. Its callbacks either load the form or log the error. If
   * consentInformation.canRequestAds() already holds, ads load now without waiting for the callbacks.
   */
  private void requestConsent() {
    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .build();
    consentInformation = UserMessagingPlatform.getConsentInformation(this);
    // The success callback shows the form if needed, and the failure callback only logs.
    consentInformation.requestConsentInfoUpdate(this, params, this::loadConsentForm, SledovaniActivity::logConsentError);
    // If onConsentUpdated later also finds ads allowed, the adsRequested guard drops that second
    // load.
    if (consentInformation.canRequestAds()) {
      loadAds();
    }
  }

  /**
   * Runs after the consent form is done. An error is only logged, and ads still load whenever
   * consentInformation.canRequestAds() holds.
   */
  private void onConsentUpdated(FormError error) {
    if (error != null) {
      Log.w(tag, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }
    if (consentInformation.canRequestAds()) {
      loadAds();
    }
  }

  private void loadConsentForm() {
    // The form is shown only when the platform requires it. Either way, onConsentUpdated runs
    // afterwards.
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentUpdated);
  }

  /**
   * Static so it can serve as the failure listener through a method reference. It logs the error
   * code and message as a warning.
   */
  private static void logConsentError(FormError error) {
    Log.w(tag, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
  }

  public static void setActive(boolean active) {
    SledovaniActivity.active = active;
  }

  private void refreshList() {
    // The previous cursor is closed before a new one is queried. The first call creates the
    // adapter and attaches it to the list; later calls swap the cursor in through changeCursor().
    if (adapter != null) {
      adapter.getCursor().close();
    }
    ContentResolver cr = getContentResolver();
    // Rows come in ascending "poradi" order, which is the order the list shows.
    Cursor cursor = cr.query(WatchContract.watchUri, WatchContract.watchProjection, null, null, "poradi ASC");
    if (adapter == null) {
      adapter = new ReservoirDetailAdapter(this, cursor, 0);
      ListView listView = findViewById(R.id.sledovaniActivityListView);
      listView.setAdapter(adapter);
    }
    else {
      adapter.changeCursor(cursor);
    }
  }

  /**
   * While loading, the refresh action's view is replaced by the loader layout, and null restores
   * the plain item. Nothing happens if the menu or the item is not there.
   */
  public void setLoadingIndicator(boolean loading) {
    if (menu != null) {
      MenuItem item = menu.findItem(R.id.sledovaniActionAktualizovat);
      if (item != null) {
        if (loading) {
          item.setActionView(R.layout.loader_layout);
        }
        else {
          item.setActionView(null);
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // info.id is the adapter's id for the long-pressed row, and it is passed on as the _id to edit
    // or delete.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    AlertDialog dialog;
    // Ids 0 and 1 match the items added in onCreateContextMenu.
    switch (item.getItemId()) {
      case 0:
        dialog = createEditDialog(info.id);
        dialog.show();
        return true;
      case 1:
        dialog = createDeleteDialog(info.id);
        dialog.show();
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    active = true;

    // The up arrow is shown only while a NadrzeActivity instance is marked active.
    if (NadrzeActivity.isActive()) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    setContentView(R.layout.activity_sledovani);

    ListView listView = findViewById(R.id.sledovaniActivityListView);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the adapter's current cursor to the tapped position and passes that row's
        // id_nadrz, nazev_nadrze and id_povodi to HladinyFragmentActivity as extras.
        ReservoirDetailAdapter adapter = (ReservoirDetailAdapter) parent.getAdapter();
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        int idNadrzCol = cursor.getColumnIndex("id_nadrz");
        int nazevNadrzeCol = cursor.getColumnIndex("nazev_nadrze");
        int idPovodiCol = cursor.getColumnIndex("id_povodi");
        Intent intent = new Intent(getBaseContext(), HladinyFragmentActivity.class);
        intent.putExtra("extraIdNadrz", cursor.getString(idNadrzCol));
        intent.putExtra("extraNazevNadrze", cursor.getString(nazevNadrzeCol));
        intent.putExtra("extraIdPovodi", cursor.getInt(idPovodiCol));
        startActivity(intent);
      }
    });

    // Registering the list makes a long press open the menu built in onCreateContextMenu.
    registerForContextMenu(findViewById(R.id.sledovaniActivityListView));

    // Runs before the receivers are registered, so the adapter exists before any broadcast can
    // refresh it.
    refreshList();

    // Registrace BroadcastReceiveru pro update sledovaneho seznamu
    IntentFilter filter = new IntentFilter();
    filter.addAction("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
    filter.addAction("cz.calvotra.lorsavo.action.HLADINY_UPDATED");
    filter.addAction("cz.calvotra.lorsavo.action.HLADINY_STOP");
    if (updateReceiver != null) {
      unregisterReceiver(updateReceiver);
      updateReceiver = null;
    }
    updateReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        // Every broadcast refreshes the list. With extraIdNadrz present, the newest watched row
        // (highest _id) is checked. If its id_nadrz equals the extra, the loading indicator is
        // cleared. For example, with rows _id 3 and 7, only an extra matching row 7 clears it.
        refreshList();
        String posledniIdNadrz = intent.getStringExtra("extraIdNadrz");
        if (posledniIdNadrz != null) {
          ContentResolver cr = context.getContentResolver();
          Cursor cursor = cr.query(WatchContract.watchUri, WatchContract.watchProjection, null, null, "_id DESC");
          int numRows = cursor.getCount();
          if (numRows > 0) {
            int idNadrzCol = cursor.getColumnIndex("id_nadrz");
            cursor.moveToFirst();
            if (cursor.getString(idNadrzCol).equals(posledniIdNadrz)) {
              setLoadingIndicator(false);
              // A chybaPripojeni of 1 adds a connection-error toast. When the extra is missing, it
              // reads as 0 and no toast appears.
              int chybaPripojeni = intent.getIntExtra("chybaPripojeni", 0);
              if (chybaPripojeni == 1) {
                Toast.makeText(context, R.string.chyba_nelze_pripojit, Toast.LENGTH_SHORT).show();
              }
            }
          }
          cursor.close();
        }
      }
    };
    // Registered as not exported, so broadcasts from other apps do not reach it.
    ContextCompat.registerReceiver(this, updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    // Registrace BroadcastReceiveru pro ukonceni aktivity po zmene uvodni obrazovky
    IntentFilter homeScreenFilter = new IntentFilter();
    homeScreenFilter.addAction("cz.calvotra.lorsavo.action.ACTION_ZMENA_UVODNI_OBRAZOVKY");
    if (homeScreenReceiver != null) {
      unregisterReceiver(homeScreenReceiver);
      homeScreenReceiver = null;
    }
    homeScreenReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        // Any matching broadcast closes this screen.
        finish();
      }
    };
    ContextCompat.registerReceiver(this, homeScreenReceiver, homeScreenFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    // Consent is requested last, once the layout holding the ad container exists.
    requestConsent();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The third argument sets the order in which the two entries appear.
    menu.add(0, 0, 0, R.string.upravit_hodnoty);
    menu.add(0, 1, 1, R.string.prestat_sledovat);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Stored before inflation so setLoadingIndicator can use it afterwards.
    this.menu = menu;
    getMenuInflater().inflate(R.menu.sledovani_activity_actions, menu);
    // This item is made visible only when no NadrzeActivity instance is marked active. Otherwise
    // it keeps the visibility set in the menu resource.
    if (!NadrzeActivity.isActive()) {
      menu.findItem(R.id.sledovaniActionVybratNovouSledovanouNadrz).setVisible(true);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // Closes the last list cursor, unregisters both receivers and clears the shared flag before
    // the base teardown.
    if (adapter != null) {
      adapter.getCursor().close();
    }
    if (updateReceiver != null) {
      unregisterReceiver(updateReceiver);
    }
    if (homeScreenReceiver != null) {
      unregisterReceiver(homeScreenReceiver);
    }
    active = false;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch (item.getItemId()) {
      case R.id.sledovaniActionVybratNovouSledovanouNadrz:
        intent = new Intent(this, NadrzeActivity.class);
        startActivity(intent);
        return true;
      case R.id.sledovaniActionOdstranitSledovaneNadrze:
        intent = new Intent(this, SmazatActivity.class);
        startActivity(intent);
        return true;
      case R.id.sledovaniActionPoradi:
        intent = new Intent(this, PoradiSledovaniActivity.class);
        startActivity(intent);
        return true;
      case R.id.sledovaniActionAktualizovat:
        ContentResolver cr = getBaseContext().getContentResolver();
        // The query only counts rows. With none watched, nothing is sent and the indicator stays
        // off.
        Cursor cursor = cr.query(WatchContract.watchUri, WatchContract.watchProjection, null, null, "poradi ASC");
        int numRows = cursor.getCount();
        if (numRows > 0) {
          setLoadingIndicator(true);
          Toast.makeText(getBaseContext(), R.string.upozorneni_aktualizuji_se, Toast.LENGTH_SHORT).show();
          // This is an explicit broadcast to SledovanaHladinaReceiver. The update receiver clears
          // the indicator once the newest watched row is reported.
          intent = new Intent(this, SledovanaHladinaReceiver.class);
          sendBroadcast(intent);
        }
        cursor.close();
        return true;
      case R.id.sledovaniActionNastaveniPreference:
        intent = new Intent(this, NadrzeSettingsPreferenceActivity.class);
        startActivity(intent);
        return true;
      case R.id.sledovaniActionZpetnaVazba:
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

        try {
          // The subject gets the app's version name appended. If the package lookup fails, the
          // subject is left unset and the chooser still opens.
          intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.email_predmet) + " v. " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        intent = Intent.createChooser(intent, this.getString(R.string.poslat_chybu));
        startActivity(intent);
        return true;
      case R.id.sledovaniActionOProgramu:
        intent = new Intent(this, OProgramuActivity.class);
        startActivity(intent);
        return true;
      case R.id.sledovaniActionOdstranitProgram:
        intent = new Intent(this, OdstranitSledovaniActivity.class);
        startActivity(intent);
        return true;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
