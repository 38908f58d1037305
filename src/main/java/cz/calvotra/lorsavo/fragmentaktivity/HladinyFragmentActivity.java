/*
 * Shows the detail screen for one reservoir. It has four pager pages kept in step with a row of
 * tabs, an ad banner, and an options menu for the reservoir's watch entry. The reservoir id, basin
 * id and name come in as intent extras in onCreate, and every content-provider query, insert,
 * update and delete below filters on that id. The menu shows create only when no watch row exists,
 * and delete and update when one does. The dialogs change that row and flip the menu items to
 * match. Selecting a tab moves the pager, and swiping the pager selects the tab.
 */
package cz.calvotra.lorsavo.fragmentaktivity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.levels.LevelChartFragment;
import app.levels.OutflowChartFragment;
import app.levels.ReservoirDetailFragment;
import app.levels.ReservoirValuesFragment;
import app.provider.LevelContract;
import app.provider.WatchContract;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import cz.calvotra.lorsavo.aktivity.SledovaniActivity;
import cz.calvotra.lorsavo.receiver.HladinyUpdateReceiver;
import cz.calvotra.lorsavo.widget.NadrzeWidget;

import adapter.TabPagerAdapter;

import ads.AdBannerFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

/**
 * Aktivita pro záložky detailu nádrže. Stránky jsou indexovány od nuly a
 * odpovídají záložkam.
 * <br>0 = Hodnoty
 * <br>1 = Graf hladin
 * <br>2 = Graf průtoků
 * <br>3 = Informace
 *
 */
public class HladinyFragmentActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    /**
     * Tab indices 0 to 3 match the pager pages. The tab content views are only empty placeholders
     * made by TabFactory.
     */
    private TabHost tabHost;
    /**
     * Holds the tab strip. onPageSelected scrolls it to one end when the first or last page is
     * shown.
     */
    private HorizontalScrollView scrollView;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private AdView adView;
    /**
     * Stays null until onCreateOptionsMenu runs, so every method that toggles menu items checks it
     * first.
     */
    private Menu menu;
    /**
     * Comes from the "extraIdNadrz" extra. It is the only selection argument for id_nadrz in every
     * query, delete and update, and it is the tag of the notification cancelled in onCreate.
     */
    private String reservoirId;
    /**
     * Is -1 when the "extraIdPovodi" extra is missing. It is written into new watch rows and sent
     * with a refresh request.
     */
    private int basinId;
    private String reservoirName;

    /**
     * Pages are added in the same order as the tabs in onCreate, so a tab index equals a page
     * index. It must run after setContentView because it looks up the pager view, and it registers
     * this activity so swipes reach onPageSelected.
     */
    private void initPages() {
        List<Fragment> fragments = new Vector<>();
        fragments.add(Fragment.instantiate(this, ReservoirDetailFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, LevelChartFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, OutflowChartFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, ReservoirValuesFragment.class.getName()));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = super.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Returns a new empty view with zero minimum size for every tag. The tabs therefore act only
     * as indicators, and what the user sees on each page comes from the pager.
     */
    class TabFactory implements TabHost.TabContentFactory {
        private final Context context;

        public TabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    /**
     * On confirmation, deletes every watch row whose id_nadrz equals reservoirId. Cancel only
     * closes the dialog.
     */
    protected AlertDialog createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_message)
                .setPositiveButton(R.string.dialog_delete_positive,
                        new DialogInterface.OnClickListener() {
                            /**
                             * Funkce je volána při kliknutí na tlačítko v dialogu.
                             *
                             */
                            public void onClick(DialogInterface dialog, int id) {
                                int result = getContentResolver().delete(WatchContract.watchUri, "id_nadrz = ?", new String[]{reservoirId});
                                // The toast appears only when exactly one row was removed. The
                                // menu switch and the broadcasts below run whatever the count,
                                // zero included.
                                if (result == 1) {
                                    Toast.makeText(getBaseContext(), R.string.toast_delete, Toast.LENGTH_SHORT).show();
                                }
                                // After a delete only the create item stays visible, matching what
                                // onCreateOptionsMenu would show when no watch row exists.
                                if (menu != null) {
                                    menu.findItem(R.id.hladiny_delete).setVisible(false);
                                    menu.findItem(R.id.hladiny_update).setVisible(false);
                                    menu.findItem(R.id.hladiny_create).setVisible(true);
                                }

                                // The list update is limited to this package by setPackage. The
                                // widget update is addressed explicitly to NadrzeWidget, so both
                                // tell other screens to reload.
                                Intent in = new Intent("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
                                in.setPackage("cz.calvotra.lorsavo");
                                getBaseContext().sendBroadcast(in);
                                Intent widgetIntent = new Intent("cz.calvotra.lorsavo.action.HLADINY_WIDGET_UPDATE");
                                widgetIntent.setClass(getBaseContext(), NadrzeWidget.class);
                                getBaseContext().sendBroadcast(widgetIntent);
                            }
                        })
                .setNegativeButton(R.string.zrusit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Prefills the dialog with the newest level reading for the reservoir and, on Ok, inserts a
     * new watch row from the edited numbers. Returns null when the reservoir has no level rows,
     * and onOptionsItemSelected then shows nothing.
     */
    protected AlertDialog createEditLastValueDialog() {
        // Sorting by datum descending makes the first row the most recent reading.
        Cursor cursor = getContentResolver().query(LevelContract.levelsUri, LevelContract.levelProjection, "id_nadrz = ?", new String[]{reservoirId}, "datum DESC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        int hladinaIndex = cursor.getColumnIndex("hladina");
        int odtokIndex = cursor.getColumnIndex("odtok");
        int datumIndex = cursor.getColumnIndex("datum");

        cursor.moveToFirst();

        // An empty or "-" stored value becomes 0.0, and a 0.0 value leaves the field blank below.
        // A decimal comma is turned into a point before parsing, so "245,31" reads as 245.31.
        String rawHodnotaHladiny = cursor.getString(hladinaIndex);
        double hodnotaHladiny;
        if ("".equals(rawHodnotaHladiny) || "-".equals(rawHodnotaHladiny)) {
            hodnotaHladiny = 0.0;
        } else {
            hodnotaHladiny = Double.parseDouble(rawHodnotaHladiny.replace(",", "."));
        }
        String rawHodnotaOdtoku = cursor.getString(odtokIndex);
        double hodnotaOdtoku;
        if ("".equals(rawHodnotaOdtoku) || "-".equals(rawHodnotaOdtoku)) {
            hodnotaOdtoku = 0.0;
        } else {
            hodnotaOdtoku = Double.parseDouble(rawHodnotaOdtoku.replace(",", "."));
        }
        // The reading's datum is stored as posledni_kontrola of the new watch row.
        long datum = cursor.getLong(datumIndex);

        cursor.close();

        AlertDialog.Builder builder;
        LayoutInflater inflater;
        View layout;

        inflater = LayoutInflater.from(this);
        // Uses the same dialog_water_alarm layout as the update dialog, with the level field and
        // the outflow field.
        layout = inflater.inflate(R.layout.dialog_water_alarm, findViewById(R.id.layout_root));

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error_value);
        builder.setView(layout);

        final EditText hodnotaHladinyEditText = layout.findViewById(R.id.water_alarm_value);
        if (hodnotaHladiny == 0d) {
            hodnotaHladinyEditText.getEditableText().append("");
        } else {
            hodnotaHladinyEditText
                    .getEditableText()
                    .append(String.valueOf(hodnotaHladiny));
        }
        final EditText odtokEditText = layout.findViewById(R.id.water_alarm_outflow);
        if (hodnotaOdtoku == 0d) {
            odtokEditText.getEditableText().append("");
        } else {
            odtokEditText.getEditableText().append(String.valueOf(hodnotaOdtoku));
        }

        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                // Users may type a decimal comma, so it is normalised to a point before
                // Double.valueOf.
                String hladina = hodnotaHladinyEditText.getText().toString().trim().replace(",", ".");
                String odtok = odtokEditText.getText().toString().trim().replace(",", ".");

                // When both fields are blank, the dialog is cancelled and the method returns
                // early: nothing is written, and there is no toast or menu change.
                if ("".equals(hladina) && "".equals(odtok)) {
                    aDialog.cancel();
                    return;
                } else {
                    // A single blank field is saved as 0, so the user can record only a level or
                    // only an outflow.
                    if ("".equals(hladina)) {
                        hladina = "0";
                    }
                    double hladinaVodyDouble = 0;
                    // Text that is not a number cancels the dialog silently. No row is inserted
                    // and the menu stays as it was.
                    try {
                        hladinaVodyDouble = Double.valueOf(hladina);
                    } catch (NumberFormatException e) {
                        aDialog.cancel();
                        return;
                    }
                    // The pattern rounds to at most three fraction digits with no grouping.
                    // Formatting follows the default locale, so a comma in the output is replaced
                    // before parsing again. For example, 245.12349 gives "245.123" and then
                    // 245.123, and 12.0 gives "12" and then 12.0.
                    NumberFormat numberFormat = new DecimalFormat("#####.###");
                    Double hodnotaHladinyOk = Double.valueOf(numberFormat.format(hladinaVodyDouble).replace(",", "."));

                    if ("".equals(odtok)) {
                        odtok = "0";
                    }
                    double odtokDouble = 0;
                    try {
                        odtokDouble = Double.valueOf(odtok);
                    } catch (NumberFormatException e) {
                        aDialog.cancel();
                        return;
                    }
                    Double odtokOk = Double.valueOf(numberFormat.format(odtokDouble).replace(",", "."));
                    // The new watch row copies the reservoir's basin, id and name and starts with
                    // notifikace set to false.
                    ContentValues watchValues = new ContentValues();
                    watchValues.put("id_povodi", basinId);
                    watchValues.put("id_nadrz", reservoirId);
                    watchValues.put("nazev_nadrze", reservoirName);
                    watchValues.put("hladina", hodnotaHladinyOk);
                    watchValues.put("odtok", odtokOk);
                    watchValues.put("posledni_kontrola", datum);
                    watchValues.put("notifikace", false);
                    // bulkInsert is called with a one-element array, so exactly one row is offered
                    // to the provider.
                    getContentResolver().bulkInsert(WatchContract.watchUri, new ContentValues[]{watchValues});
                }
                // Reached only after a successful insert. The menu then switches to delete and
                // update, as onCreateOptionsMenu shows when a watch row exists.
                Toast.makeText(getBaseContext(), R.string.toast_error_recorded, Toast.LENGTH_SHORT).show();
                if (menu != null) {
                    menu.findItem(R.id.hladiny_delete).setVisible(true);
                    menu.findItem(R.id.hladiny_update).setVisible(true);
                    menu.findItem(R.id.hladiny_create).setVisible(false);
                }
            }
        };
        builder.setPositiveButton("Ok", positiveOnClickListener);
        DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                //do nothing
            }
        };
        builder.setNegativeButton(R.string.zrusit, negativeOnClickListener);
        final AlertDialog dialog = builder.create();
        // The keyboard is requested when the dialog is shown, with the level field as its target.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface aDialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(hodnotaHladinyEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return dialog;
    }

    /**
     * Edits the watch values stored for reservoirId. Only the first matching row is read to
     * prefill the fields, but the update applies to every row with that id. When there is no row,
     * null is returned and the caller shows no dialog.
     */
    protected AlertDialog createUpdateDialog() {
        // Reads the stored watch values rather than level readings. Column indices are looked up
        // before the cursor moves, which is fine because they depend only on the projection.
        Cursor cursor = getContentResolver().query(WatchContract.watchUri, WatchContract.watchProjection, "id_nadrz = ?", new String[]{reservoirId}, null);
        int hladinaIndex = cursor.getColumnIndex("hladina");
        int odtokIndex = cursor.getColumnIndex("odtok");

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // Watch values are read as numbers here, not as strings as in the create dialog. A 0 still
        // leaves the field blank.
        double hodnotaHladiny = cursor.getDouble(hladinaIndex);
        double hodnotaOdtoku = cursor.getDouble(odtokIndex);
        cursor.close();

        AlertDialog.Builder builder;
        LayoutInflater inflater;
        View layout;

        inflater = LayoutInflater.from(this);
        layout = inflater.inflate(R.layout.dialog_water_alarm, findViewById(R.id.layout_root));

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error_value);
        builder.setView(layout);

        final EditText hodnotaHladinyEditText = layout.findViewById(R.id.water_alarm_value);
        if (hodnotaHladiny == 0d) {
            hodnotaHladinyEditText.getEditableText().append("");
        } else {
            hodnotaHladinyEditText
                    .getEditableText()
                    .append(String.valueOf(hodnotaHladiny));
        }
        final EditText odtokEditText = layout.findViewById(R.id.water_alarm_outflow);
        if (hodnotaOdtoku == 0d) {
            odtokEditText.getEditableText().append("");
        } else {
            odtokEditText.getEditableText().append(String.valueOf(hodnotaOdtoku));
        }

        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                // Inputs are normalised and parsed exactly as in the create dialog, including the
                // three-digit rounding, with the same worked numbers.
                String hladina = hodnotaHladinyEditText.getText().toString().trim().replace(",", ".");
                String odtok = odtokEditText.getText().toString().trim().replace(",", ".");

                // Unlike the create dialog, this branch does not return. After cancelling, control
                // falls through to the toast and broadcasts below without an update.
                if ("".equals(hladina) && "".equals(odtok)) {
                    aDialog.cancel();
                } else {
                    if ("".equals(hladina)) {
                        hladina = "0";
                    }
                    double hladinaVodyDouble = 0;
                    try {
                        hladinaVodyDouble = Double.valueOf(hladina);
                    } catch (NumberFormatException e) {
                        aDialog.cancel();
                        return;
                    }
                    NumberFormat numberFormat = new DecimalFormat("#####.###");
                    Double hodnotaHladinyOk = Double.valueOf(numberFormat.format(hladinaVodyDouble).replace(",", "."));

                    if ("".equals(odtok)) {
                        odtok = "0";
                    }
                    double odtokDouble = 0;
                    try {
                        odtokDouble = Double.valueOf(odtok);
                    } catch (NumberFormatException e) {
                        aDialog.cancel();
                        return;
                    }
                    Double odtokOk = Double.valueOf(numberFormat.format(odtokDouble).replace(",", "."));
                    ContentValues values = new ContentValues();
                    values.put("hladina", hodnotaHladinyOk);
                    values.put("odtok", odtokOk);
                    // Only hladina and odtok change. Basin, name, last-check date and notification
                    // flag stay as stored.
                    getContentResolver().update(WatchContract.watchUri, values, "id_nadrz = ?", new String[]{reservoirId});
                }

                Toast.makeText(getBaseContext(), R.string.toast_error_changed, Toast.LENGTH_SHORT).show();
                // Watch lists and the widget are told to reload after every Ok press but an
                // unreadable number, as after a delete.
                Intent in = new Intent("cz.calvotra.lorsavo.action.SLEDOVANI_UPDATED");
                in.setPackage("cz.calvotra.lorsavo");
                getBaseContext().sendBroadcast(in);
                Intent widgetIntent = new Intent("cz.calvotra.lorsavo.action.HLADINY_WIDGET_UPDATE");
                widgetIntent.setClass(getBaseContext(), NadrzeWidget.class);
                getBaseContext().sendBroadcast(widgetIntent);
            }
        };
        builder.setPositiveButton("Ok", positiveOnClickListener);
        DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                //do nothing
            }
        };
        builder.setNegativeButton(R.string.zrusit, negativeOnClickListener);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface aDialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(hodnotaHladinyEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return dialog;
    }

    /**
     * While loading is true, the refresh item shows the indeterminate progress layout in place of
     * its icon; false restores the plain item. It does nothing before the menu exists or when the
     * menu has no refresh item.
     */
    public void setLoading(boolean aLoading) {
        if (menu != null) {
            MenuItem refreshMenu = menu.findItem(R.id.hladiny_refresh);
            if (refreshMenu != null) {
                if (aLoading) {
                    refreshMenu.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshMenu.setActionView(null);
                }
            }
        }
    }

    /**
     * Only the final page selection matters here, so scroll progress is ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Mirrors a swipe onto the tabs. On the last page the strip is scrolled by its own width,
     * which reaches the right end. On the first page it returns to the left end, and pages 1 and 2
     * leave the scroll position as it is.
     */
    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
        if (position == 3) {
            scrollView.scrollTo(scrollView.getWidth(), scrollView.getScrollY());
        }
        if (position == 0) {
            scrollView.scrollTo(0, scrollView.getScrollY());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras must be read before the menu and dialogs run, because those use the ids.
        reservoirId = getIntent().getStringExtra("extraIdNadrz");
        basinId = getIntent().getIntExtra("extraIdPovodi", -1);
        reservoirName = getIntent().getStringExtra("extraNazevNadrze");

        // When "extraSmazatNotifikaci" is 1, cancels the notification tagged with reservoirId and
        // with the id from "extraSmazatIdZaznamu", which defaults to 0.
        int removeNotification = getIntent().getIntExtra("extraSmazatNotifikaci", 0);
        if (removeNotification == 1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(reservoirId, getIntent().getIntExtra("extraSmazatIdZaznamu", 0));
            }
        }
        // The up arrow is offered only when one of the two list activities is active. Pressing it
        // just finishes this activity and goes back to that list.
        if (NadrzeActivity.isActive() || SledovaniActivity.isActive()) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.fragment_layout);

        tabHost = findViewById(android.R.id.tabhost);
        // setup must be called before addTab when the TabHost is not inside a TabActivity.
        tabHost.setup();

        // The order of these four addTab calls sets tab indices 0 to 3, which must match the
        // fragment order in initPages.
        TabHost.TabSpec spec = tabHost.newTabSpec("tabHodnoty");
        spec.setIndicator("Hodnoty");
        spec.setContent(new TabFactory(this));
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("tabGraf");
        spec2.setIndicator("Graf hladina");
        spec2.setContent(new TabFactory(this));
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("tabGrafOdtok");
        spec3.setIndicator("Graf odtok");
        spec3.setContent(new TabFactory(this));
        tabHost.addTab(spec3);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("tabInfo");
        spec4.setIndicator("Informace");
        spec4.setContent(new TabFactory(this));
        tabHost.addTab(spec4);

        // The listener is registered only after the tabs are added. Adding the first tab selects
        // it, and onTabChanged would otherwise run while viewPager is still null.
        tabHost.setOnTabChangedListener(this);

        scrollView = findViewById(R.id.horizontal_scroll_view);

        // Must come after the tab and scroll view lookups, because pager callbacks use both.
        initPages();

        // The banner is created only once and placed into the adview_holder container before any
        // ad is requested.
        if (adView == null) {
            adView = AdBannerFactory.createAdView(this, "ca-app-pub-0000000000000000/0000000000", getWindowManager());
            LinearLayout container = findViewById(R.id.adview_holder);
            container.addView(adView);
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        // The request configuration, with test device ids, is set before loadAd so it applies to
        // this request.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(AdBannerFactory.getTestDeviceIds())
                        .build());

        adView.loadAd(adRequest);
    }


    /**
     * Keeps a reference to the menu so the dialogs can flip item visibility later. A single
     * watch-row query decides which items start out visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hladiny_menu, menu);
        // Only the row count matters, so the projection is just _id.
        Cursor cursor = getContentResolver().query(WatchContract.watchUri, new String[]{"_id"}, "id_nadrz = ?", new String[]{reservoirId}, null);
        if (cursor.getCount() == 0) {
            menu.findItem(R.id.hladiny_delete).setVisible(false);
            menu.findItem(R.id.hladiny_update).setVisible(false);
        } else {
            menu.findItem(R.id.hladiny_create).setVisible(false);
        }
        cursor.close();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.hladiny_delete:
                createDeleteDialog().show();
                return true;
            case R.id.hladiny_refresh:
                // Sends an explicit broadcast to HladinyUpdateReceiver carrying this reservoir's
                // id and basin.
                Intent updateIntent = new Intent(HladinyFragmentActivity.this, HladinyUpdateReceiver.class);
                updateIntent.putExtra("idNadrz", reservoirId);
                updateIntent.putExtra("idPovodi", basinId);
                sendBroadcast(updateIntent);
                return true;
            case R.id.hladiny_create:
                // Both dialog factories may return null when there is no data to prefill, so they
                // are shown only when present.
                Dialog dialog = createEditLastValueDialog();
                if (dialog != null) {
                    dialog.show();
                }
                return true;
            case R.id.hladiny_update:
                Dialog updateDialog = createUpdateDialog();
                if (updateDialog != null) {
                    updateDialog.show();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        int selected = tabHost.getCurrentTab();
        viewPager.setCurrentItem(selected);
    }

}
