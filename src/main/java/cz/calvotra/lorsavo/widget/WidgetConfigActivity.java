package cz.calvotra.lorsavo.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cz.calvotra.lorsavo.R;

import app.provider.WatchContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration activity that binds a new widget to one watched reservoir.
 */
public class WidgetConfigActivity extends Activity {
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	List<String> nadrzeIds;

	/**
	 * Uloží zvolený id nádrže do souboru s preferencemi s nastaveným názvem a
	 * vrátí OK.
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The name must match the per-widget preference file NadrzeWidget.updateWidget reads.
			final String prefsName = "widget" + widgetId;
			SharedPreferences prefs = getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			Spinner spinner = findViewById(R.id.spinner_nadrze);

			// The spinner position indexes nadrzeIds because both lists were filled from the same
			// cursor rows in the same order.
			final String nadrz = nadrzeIds.get(spinner
					.getSelectedItemPosition());
			prefsEditor.putString("extraIdNadrz", nadrz);
			// commit writes synchronously, so the updateWidget call below already sees the new id.
			prefsEditor.commit();

			// The host does not send the first update when a configuration activity is used, so
			// the widget is drawn here.
			NadrzeWidget.updateWidget(WidgetConfigActivity.this,
					AppWidgetManager.getInstance(WidgetConfigActivity.this),
					widgetId);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The result must carry the same widget id, or the host discards the widget.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	/**
	 * Zruší tvoření widgetu.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The result is still RESULT_CANCELED from onCreate, so the host drops the new widget.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is set first so any exit before Save, including Back or the finish below, cancels
		// placing the widget.
		setResult(RESULT_CANCELED);

		// nastavení nového layoutu
		setContentView(R.layout.widget_config);

		Button saveB = findViewById(R.id.save_button);
		saveB.setOnClickListener(saveListener);

		Button cancelB = findViewById(R.id.cancel_button);
		cancelB.setOnClickListener(cancelListener);

		// získání všech sledovaných nádrží
		Cursor cursor = getContentResolver().query(WatchContract.watchUri,
				WatchContract.watchProjection, null, null, "poradi ASC");

		int nadrzeIdCol;
		int nadrzeNazevCol;

		nadrzeIdCol = cursor.getColumnIndex("id_nadrz");
		nadrzeNazevCol = cursor.getColumnIndex("nazev_nadrze");

		// Nádrže => Spinner

		nadrzeIds = new ArrayList<>();
		List<String> nadrzeNazvy = new ArrayList<>();

		// získej seznam názvů hladin a jejich ID
		while (cursor.moveToNext()) {
			nadrzeIds.add(cursor.getString(nadrzeIdCol));
			nadrzeNazvy.add(cursor.getString(nadrzeNazevCol));
		}
		cursor.close();

		// připrav spinner se seznamem nádrží
		Spinner nadrze = findViewById(R.id.spinner_nadrze);
		ArrayAdapter<String> nadrzeAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, nadrzeNazvy);
		nadrze.setAdapter(nadrzeAdapter);

		// vyřeš viditelnost komponent, které závisí na tom, jestli jsou nějaké
		// sledované nádrže
		TextView noWatches = findViewById(R.id.no_watches_msg);
		TextView nadrz = findViewById(R.id.nadrze_ws);
		// With no watched reservoirs, Save is hidden, so onClick never indexes an empty list.
		if (cursor.getCount() == 0) {
			nadrze.setVisibility(View.GONE);
			saveB.setVisibility(View.GONE);
			nadrz.setVisibility(View.GONE);
			noWatches.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);
		} else {
			nadrze.setVisibility(View.VISIBLE);
			saveB.setVisibility(View.VISIBLE);
			nadrz.setVisibility(View.VISIBLE);
			noWatches.setVisibility(View.GONE);
			cancelB.setVisibility(View.GONE);
		}

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Without a valid widget id there is nothing to configure. The result stays
			// RESULT_CANCELED.
			finish();
		}

	}
}
