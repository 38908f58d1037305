/*
 * Builds each row of a reservoir detail list: the cursor row supplies name, basin, current level
 * and outflow and a loading flag, then bindView queries the level provider for that reservoir's
 * records. The first three records fill three text lines through bindLevelRow, and those plus
 * later records become points of a new LevelChartView that replaces the row's previous chart.
 * Later records are added until one dated 48 hours or more before the first record has been added.
 */
package ui.reservoir;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.calvotra.lorsavo.R;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;

import app.provider.LevelContract;

import chart.LevelChartView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservoirDetailAdapter extends CursorAdapter {

    /**
     * Day.month.year with 24-hour time; Locale.US fixes the formatting symbols whatever the device
     * locale is.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

    public ReservoirDetailAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int nadrzeNazev = cursor.getColumnIndex("nazev_nadrze");
        int nadrzeHladina = cursor.getColumnIndex("hladina");
        int nadrzeOdtok = cursor.getColumnIndex("odtok");
        int povodiId = cursor.getColumnIndex("id_povodi");
        int nadrzeId = cursor.getColumnIndex("id_nadrz");
        int nacitani = cursor.getInt(cursor.getColumnIndex("nacitani"));

        // Only a nacitani value of 1 shows the loading indicator; any other value hides it with
        // GONE so it takes no space.
        view.findViewById(R.id.loading).setVisibility(nacitani == 1 ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(R.id.nazev)).setText(cursor.getString(nadrzeNazev));
        ((TextView) view.findViewById(R.id.povodi)).setText(NadrzeActivity.povodiNames[cursor.getInt(povodiId)]);

        // At most three decimals and no trailing zeros, with the default locale's decimal
        // separator: 12.5 prints as 12.5 and 245.1234 as 245.123.
        DecimalFormat decimalFormat = new DecimalFormat("#.###");
        String finalHladina;
        double hladina = cursor.getDouble(nadrzeHladina);
        String hString = decimalFormat.format(hladina);
        // A stored 0 counts as no reading and shows as "-", so a row with level 0 and outflow 0
        // reads "- m / -".
        finalHladina = hladina == 0
                ? "-"
                : hString;
        String finalOdtok;
        double odtok = cursor.getDouble(nadrzeOdtok);
        String oString = decimalFormat.format(odtok);
        finalOdtok = odtok == 0
                ? "-"
                : oString;
        ((TextView) view.findViewById(R.id.val)).setText(finalHladina + " m / " + finalOdtok);

        // One query per bind, filtered on this row's id_nadrz; with a null sort order the records
        // come in the provider's order, and the first one anchors the chart window.
        Cursor levelCursor = context.getContentResolver().query(LevelContract.reservoirLevelsUri,
                LevelContract.levelProjectionExtended,
                "hladiny.id_nadrz = ?",
                new String[]{cursor.getString(nadrzeId)},
                null);

        List<LevelChartView.ChartPoint> dataPoints = new ArrayList<>();

        // A reused row still shows the lines of the reservoir it was bound to before.
        for (int lineId : new int[]{R.id.txt1, R.id.tv1, R.id.txt2, R.id.tv2, R.id.txt3, R.id.tv3}) {
            ((TextView) view.findViewById(lineId)).setText("");
        }

        if (levelCursor.getCount() > 0) {
            int dateId = levelCursor.getColumnIndex("datum");
            int hladinaId = levelCursor.getColumnIndex("hladina");
            int odtokId = levelCursor.getColumnIndex("odtok");
            long now;

            // The first record fills the top text line and starts the chart; an empty level
            // becomes a point at 0, and a comma decimal such as 245,12 becomes 245.12 so
            // Double.valueOf can parse it.
            levelCursor.moveToFirst();
            bindLevelRow(view, levelCursor, dateId, R.id.txt1, hladinaId, odtokId, R.id.tv1);

            now = levelCursor.getLong(dateId);
            String hl1 = levelCursor.getString(hladinaId).replace(",", ".");
            dataPoints.add("".equals(hl1)
                    ? new LevelChartView.ChartPoint(now, 0)
                    : new LevelChartView.ChartPoint(now, Double.valueOf(hl1)));

            // Chart covers two days back from the newest record
            long lastNow = now - 172800000;

            // The second and third records fill txt2/tv2 and txt3/tv3; with fewer records those
            // views stay empty.
            if (levelCursor.moveToNext()) {
                bindLevelRow(view, levelCursor, dateId, R.id.txt2, hladinaId, odtokId, R.id.tv2);
                hl1 = levelCursor.getString(hladinaId).replace(",", ".");
                dataPoints.add("".equals(hl1)
                        ? new LevelChartView.ChartPoint(levelCursor.getLong(dateId), 0)
                        : new LevelChartView.ChartPoint(levelCursor.getLong(dateId), Double.valueOf(hl1)));
            }
            if (levelCursor.moveToNext()) {
                bindLevelRow(view, levelCursor, dateId, R.id.txt3, hladinaId, odtokId, R.id.tv3);
                hl1 = levelCursor.getString(hladinaId).replace(",", ".");
                dataPoints.add("".equals(hl1)
                        ? new LevelChartView.ChartPoint(levelCursor.getLong(dateId), 0)
                        : new LevelChartView.ChartPoint(levelCursor.getLong(dateId), Double.valueOf(hl1)));
            }

            // Records past the third only feed the chart, and lastNow stays tied to the first
            // record; with records at T, T-1h, T-2h, T-30h, T-50h, T-60h the loop adds T-30h and
            // T-50h, then breaks, so T-60h is never read.
            while (levelCursor.moveToNext()) {
                now = levelCursor.getLong(dateId);
                hl1 = levelCursor.getString(hladinaId).replace(",", ".");
                dataPoints.add("".equals(hl1)
                        ? new LevelChartView.ChartPoint(now, 0)
                        : new LevelChartView.ChartPoint(now, Double.valueOf(hl1)));
                if (now <= lastNow) break;
            }
        }
        levelCursor.close();

        // Built on every bind from the collected points; with no level records the list is empty.
        LevelChartView levelChartView = new LevelChartView(context,
                dataPoints,
                false,
                false,
                false,
                3, 4, 50, null,
                0.0, 0.0, 0.0, 0.0, 0.0,
                1.0001, 0.999);

        LinearLayout lakeDetailChart = view.findViewById(R.id.chart_container);
        // Rows are reused, so the old chart is removed first; otherwise each bind would stack
        // another chart in the container.
        lakeDetailChart.removeAllViews();
        lakeDetailChart.addView(levelChartView);
    }

    /**
     * Writes one record as a formatted date plus "level m / outflow"; it prints the raw strings,
     * so level "245,12" with outflow "" shows "245,12 m / -", unlike the dot form used for the
     * chart.
     */
    private void bindLevelRow(View view,
                              Cursor levelCursor,
                              int dateId, int dateViewId,
                              int inHladinaId, int inOdtokId, int outViewId) {
        long now = levelCursor.getLong(dateId);
        ((TextView) view.findViewById(dateViewId)).setText(mDateFormat.format(new Date(now)));
        String hl1 = levelCursor.getString(inHladinaId);
        String finalHl1 = "".equals(hl1)
                ? "-"
                : hl1;
        String od1 = levelCursor.getString(inOdtokId);
        String finalOd1 = !"".equals(od1)
                ? od1
                : "-";
        ((TextView) view.findViewById(outViewId)).setText(finalHl1 + " m / " + finalOd1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lake_detail_item, parent, false);

        bindView(view, context, cursor);

        return view;
    }

}
