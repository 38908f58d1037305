/*
 * Renders each home-screen widget for one watched reservoir. The reservoir id comes from
 * per-widget preferences that WidgetConfigActivity writes under "widget" plus the widget id. The
 * watch list then supplies the title, basin and latest level/outflow, and the levels table
 * supplies up to three timestamped readings plus the chart points. The reservoirs table supplies
 * the row id used in the click intent's request code. The chart view is laid out and drawn onto a
 * Canvas over a bitmap, which the RemoteViews carry as an image. updateWidget does this for one
 * widget, updateAllWidgets runs it for every widget of this provider, and both onReceive and
 * onUpdate call updateAllWidgets.
 */
package cz.calvotra.lorsavo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import cz.calvotra.lorsavo.fragmentaktivity.HladinyFragmentActivity;

import app.provider.LevelContract;
import app.provider.ReservoirContract;
import app.provider.WatchContract;

import chart.LevelChartView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementace widgetu.
 */
public class NadrzeWidget extends AppWidgetProvider {

	/**
	 * Formát data.
	 */
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm", Locale.US);

	/**
	 * Nastaví view pro jednu hodnotu hladiny + odtoku.
	 * 
	 * @param views
	 *            widget view
	 * @param hladina
	 *            hladina
	 * @param odtok
	 *            odtok
	 * @param hladinaId
	 *            resource id view pro hladinu
	 */
	private static void setLevelText(RemoteViews views, String hladina,
			String odtok, int hladinaId) {
		// Empty strings become "-", so hladina "245,3" with odtok "" gives "245,3 m / -". The
		// combined text goes to whichever view id is passed, and the callers pass the odtok_N
		// views.
		views.setTextViewText(
				hladinaId,
				("".equals(hladina) ? "-" : hladina)
						+ " m / "
						+ ("".equals(odtok) ? "-" : odtok));

	}

	/**
	 * Vyplní widget daty.
	 * 
	 * @param context
	 *            context aplikace
	 * @param appWidgetManager
	 *            widget manager
	 * @param appWidgetId
	 *            id widgetu
	 */
	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		final String pkg = context.getPackageName();

		RemoteViews view = new RemoteViews(pkg, R.layout.nadrze_widget);

		// získáme id nádrže pro tento widget
		final String prefsName = "widget" + appWidgetId;
		// The file name must match the one built in WidgetConfigActivity's save listener;
		// otherwise the stored id is not found and the empty default is returned.
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		final String nadrzeId = settings.getString("extraIdNadrz", "");

		// With no stored id, nothing is built and updateAppWidget is not called, so the widget
		// keeps whatever it showed before.
		if (!"".equals(nadrzeId)) {

			// Načti záznam o nádrži ze sledovaných
			Cursor cursor = context.getContentResolver().query(
					WatchContract.watchUri, WatchContract.watchProjection,
					"id_nadrz = ?", new String[] { nadrzeId }, "poradi ASC");

			int cursorCount = cursor.getCount();
			// No watched row matches this id. Every text is blanked so values from an earlier
			// update do not linger, and the chart slot gets an empty bitmap of the same size as in
			// the normal path.
			if (cursorCount == 0) {
				// nádrž se nepodařilo načíst

				view.setTextViewText(R.id.widget_nadrz_titulek, context
						.getResources().getString(R.string.nepodarilo_se_nacist));

				view.setTextViewText(R.id.widget_nadrz_povodi, "");
				view.setTextViewText(R.id.widget_nadrz_hladina_odtok, "");

				view.setTextViewText(R.id.radek1_sloupec1, "");
				view.setTextViewText(R.id.radek1_sloupec2, "");
				view.setTextViewText(R.id.radek1_sloupec3, "");
				view.setTextViewText(R.id.radek1_sloupec4, "");
				view.setTextViewText(R.id.cas_hladiny_1, "");
				view.setTextViewText(R.id.odtok_1, "");

				view.setTextViewText(R.id.radek2_sloupec1, "");
				view.setTextViewText(R.id.radek2_sloupec2, "");
				view.setTextViewText(R.id.radek2_sloupec3, "");
				view.setTextViewText(R.id.radek2_sloupec4, "");
				view.setTextViewText(R.id.cas_hladiny_2, "");
				view.setTextViewText(R.id.odtok_2, "");

				view.setTextViewText(R.id.radek3_sloupec1, "");
				view.setTextViewText(R.id.radek3_sloupec2, "");
				view.setTextViewText(R.id.radek3_sloupec3, "");
				view.setTextViewText(R.id.radek3_sloupec4, "");
				view.setTextViewText(R.id.cas_hladiny_3, "");
				view.setTextViewText(R.id.odtok_3, "");

				view.setTextViewText(R.id.radek4_sloupec1, "");
				view.setTextViewText(R.id.radek4_sloupec2, "");
				view.setTextViewText(R.id.radek4_sloupec3, "");
				view.setTextViewText(R.id.radek4_sloupec4, "");

				{
					Resources r = context.getResources();
					// 300 x 100 dp is converted to pixels for the current screen; at density 2.0
					// this gives 600 x 200 px.
					Float wPx = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 300,
							r.getDisplayMetrics());
					Float hPx = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 100,
							r.getDisplayMetrics());
					Bitmap bitmapChart = Bitmap.createBitmap(wPx.intValue(),
							hPx.intValue(), Bitmap.Config.ARGB_8888);
					view.setImageViewBitmap(R.id.widget_graf, bitmapChart);
				}

				Intent colClick = new Intent(context, HladinyFragmentActivity.class);
				colClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				PendingIntent clickPI = PendingIntent.getActivity(context, 0,
						colClick, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
				clickPI.cancel();
				view.setOnClickPendingIntent(R.id.widget_nadrz,
						clickPI);

				cursor.close();

			} else {
				// nádrž je ve sledovaných

				int nazevCol = cursor.getColumnIndex("nazev_nadrze");
				int hladinaCol = cursor.getColumnIndex("hladina");
				int odtokCol = cursor.getColumnIndex("odtok");
				int povodiCol = cursor.getColumnIndex("id_povodi");

				// Only the first row is used when several watch rows match, and the "poradi ASC"
				// order decides which one that is.
				cursor.moveToFirst();

				String nazev = cursor.getString(nazevCol);
				view.setTextViewText(R.id.widget_nadrz_titulek, nazev);

				final int povodiId = cursor.getInt(povodiCol);
				// povodiId is used directly as an index into povodiNames, so it must lie within
				// that array's bounds.
				view.setTextViewText(R.id.widget_nadrz_povodi,
						NadrzeActivity.povodiNames[povodiId]);

				NumberFormat formatter;
				// Formats up to three fraction digits with no trailing zeros, so 245.1234 becomes
				// 245.123, using the default locale's decimal separator.
				formatter = new DecimalFormat("#.###");

				double sledovanaHladina = cursor.getDouble(hladinaCol);
				String sledovanaHladinaS = formatter.format(sledovanaHladina);
				// A stored level of exactly 0 is shown as "-", and outflow gets the same treatment
				// below. This matches how setLevelText shows empty strings.
				if (sledovanaHladina == 0) {
					sledovanaHladinaS = "-";
				}

				double odtok = cursor.getDouble(odtokCol);
				String odtokS = formatter.format(odtok);

				view.setTextViewText(R.id.widget_nadrz_hladina_odtok, sledovanaHladinaS
						+ " m / " + (odtok == 0 ? "-" : odtokS));

				cursor.close();

				// graf
				Cursor c;
				// No sort order is given, so rows come in the provider's default order. The code
				// below treats the first row as the latest reading and measures the two-day
				// cut-off from it.
				c = context.getContentResolver().query(
						LevelContract.reservoirLevelsUri,
						LevelContract.levelProjectionExtended,
						"hladiny.id_nadrz = ?", new String[] { nadrzeId }, null);

				List<LevelChartView.ChartPoint> points = new ArrayList<>();
				if (c.getCount() > 0) {
					// získej id potřebných sloupců
					int datumCol = c.getColumnIndex("datum");
					int hladinaCol2 = c.getColumnIndex("hladina");
					int odtokCol2 = c.getColumnIndex("odtok");

					// posuň se na první záznam
					c.moveToFirst();

					long datum;
					String hladina;
					String odtok2;

					// Each of the first three rows fills one text row (time plus level/outflow)
					// and also becomes a chart point. A decimal comma in the level is swapped for
					// a dot before parsing, and an empty level plots as 0.
					datum = c.getLong(datumCol);
					view.setTextViewText(R.id.cas_hladiny_1,
							dateTimeFormat.format(new Date(datum)));
					hladina = c.getString(hladinaCol2);
					odtok2 = c.getString(odtokCol2);
					setLevelText(view, hladina, odtok2, R.id.odtok_1);

					points.add(new LevelChartView.ChartPoint(
							c.getLong(datumCol),
							Double.valueOf(hladina.replace(",", ".").equals(
									"") ? "0" : hladina.replace(",", "."))));

					// 48 h in milliseconds is 172,800,000, which fits in int arithmetic before it
					// is subtracted from the long timestamp.
					final long twoDaysBefore = c.getLong(datumCol) - 48 * 3600 * 1000;

					// tento blok opakuj dokud nedojdu na konec a zároveň se
					// nedostanu do starších času
					if (c.moveToNext()) {
						datum = c.getLong(datumCol);
						view.setTextViewText(R.id.cas_hladiny_2,
								dateTimeFormat.format(new Date(datum)));
						hladina = c.getString(hladinaCol2);
						odtok2 = c.getString(odtokCol2);
						setLevelText(view, hladina, odtok2, R.id.odtok_2);

						points.add(new LevelChartView.ChartPoint(
								c.getLong(datumCol),
								hladina.replace(",", ".").equals("") ? 0
										: Double.valueOf(hladina.replace(",", "."))));
					}
					if (c.moveToNext()) {
						datum = c.getLong(datumCol);
						view.setTextViewText(R.id.cas_hladiny_3,
								dateTimeFormat.format(new Date(datum)));
						hladina = c.getString(hladinaCol2);
						odtok2 = c.getString(odtokCol2);
						setLevelText(view, hladina, odtok2, R.id.odtok_3);

						points.add(new LevelChartView.ChartPoint(
								c.getLong(datumCol),
								hladina.replace(",", ".").equals("") ? 0
										: Double.valueOf(hladina.replace(",", "."))));
					}

					// Rows after the third only feed the chart. Each row is added before the
					// cut-off test, so the first row at or before the cut-off is still plotted and
					// then ends the loop. For example, with the first reading at noon, a row at
					// noon two days earlier is the last one added.
					boolean read = true;
					while (c.moveToNext() && read) {
						final long time = c.getLong(datumCol);
						hladina = c.getString(hladinaCol2);
						points.add(new LevelChartView.ChartPoint(time,
								hladina.replace(",", ".").equals("") ? 0
										: Double.valueOf(hladina.replace(",", "."))));
						if (time <= twoDaysBefore) {
							read = false;
						}
					}
				}
				c.close();

				LevelChartView lcv = new LevelChartView(context, points, false, false, false, 3, 4, 50, null, 0, 0, 0, 0, 0, 1.0001, 0.999);

				Resources r = context.getResources();
				Float wPx = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
				Float hPx = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
				Bitmap bitmapChart = Bitmap.createBitmap(wPx.intValue(),
						hPx.intValue(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapChart);
				// The chart view is not attached to any window, so it is laid out by hand to the
				// bitmap's pixel size before drawing onto the canvas.
				lcv.chartView.layout(0, 0, wPx.intValue(), hPx.intValue());
				lcv.chartView.draw(canvas);
				view.setImageViewBitmap(R.id.widget_graf, bitmapChart);

				// kliknutí na widget otevře activitu pro danou nádrž
				Intent colClick = new Intent(context, HladinyFragmentActivity.class);
				// These extras let HladinyFragmentActivity open on this reservoir, and the flags
				// start it in a new task.
				colClick.putExtra("extraIdNadrz", nadrzeId);
				colClick.putExtra("extraNazevNadrze", nazev);
				colClick.putExtra("extraIdPovodi", povodiId);
				colClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// The row _id from this lookup only feeds the request code below, and the code
				// expects at least one matching row.
				cursor = context.getContentResolver().query(
						ReservoirContract.reservoirsUri,
						ReservoirContract.reservoirProjection,
						"id_nadrz = ? AND id_povodi = ?",
						new String[] { nadrzeId, String.valueOf(povodiId) }, null);
				int idCol = cursor.getColumnIndex("_id");
				int _id;
				cursor.moveToFirst();
				_id = cursor.getInt(idCol);
				cursor.close();
				// request code je jedinečný pro každou nádrž (povodí + id)
				PendingIntent clickPI = PendingIntent.getActivity(context,
						Integer.parseInt("0" + povodiId + String.format("%04d", _id)), colClick, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
				// The request code is "0", then the basin id, then _id padded to four digits.
				// Basin 3 with _id 42 gives "030042", which parses to 30042. Distinct request
				// codes keep PendingIntents for different reservoirs apart, because extras alone
				// do not make them distinct.
				view.setOnClickPendingIntent(R.id.widget_nadrz, clickPI);

			}

			// Reached from both the found and the not-found branch, so either layout is pushed to
			// the widget.
			appWidgetManager.updateAppWidget(appWidgetId, view);

		}
	}

	/**
	 * Aktualizuje všechny widgety.
	 * 
	 * @param context
	 */
	public void updateAllWidgets(Context context) {
		ComponentName provider = new ComponentName(context, NadrzeWidget.class);

		AppWidgetManager wm = AppWidgetManager.getInstance(context);

		int[] ids = wm.getAppWidgetIds(provider);

		int idsCount = ids.length;
		for (int i = 0; i < idsCount; i++) {
			updateWidget(context, AppWidgetManager.getInstance(context), ids[i]);
		}
	}

	/**
	 * Při příjmu jakéhokoli broadcastu aktualizuje všechny widgety.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast refreshes all widgets first. super.onReceive then dispatches to the
		// standard callbacks, so an update broadcast reaches onUpdate and refreshes them a second
		// time.
		updateAllWidgets(context);

		super.onReceive(context, intent);
	}

	/**
	 * Aktualizuje všechny widgety.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The passed appWidgetIds are not used; every widget currently placed for this provider is
		// refreshed.
		updateAllWidgets(context);
	}

}
