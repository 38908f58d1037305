/*
 * Draws a chart of time/value points inside a LinearLayout wrapper. The wrapper packs the five
 * reservoir levels into one array and hands everything to an inner View. That view works out the
 * value range and the time span once, in its constructor, and maps points to pixels in onDraw.
 * onDraw walks the list backwards so the line runs from the oldest point to the newest. It then
 * draws the optional fill, the level and watched-value marks, and the axis labels.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Graf hodnot v čase. Body přicházejí od nejnovějšího. Rozsah hodnot se roztáhne faktory
 * topFactor (nahoru) a bottomFactor (dolů). Hlídaná hodnota a nenulové kóty nádrže se kreslí jako
 * popsané vodorovné čáry, pokud padnou do rozsahu.
 */
public class LevelChartView extends LinearLayout {

    /**
     * time is in milliseconds since the epoch, because the labels pass it to
     * SimpleDateFormat.format.
     */
    public static class ChartPoint {
        final long time;
        final double value;

        public ChartPoint(long time, double value) {
            this.time = time;
            this.value = value;
        }
    }

    /**
     * The inner view does all the drawing; the wrapper only lays it out to fill itself.
     */
    public final View chartView;

    /**
     * @param showLabels popisky os (čas, hodnoty)
     * @param showGrid   mřížka
     * @param fillArea   vyplnění plochy pod čarou
     * @param lineWidth  tloušťka čáry v px
     * @param pointSize  poloměr bodů v px
     * @param alpha      krytí čáry a bodů (0–255)
     */
    public LevelChartView(Context context, List<ChartPoint> points, boolean showLabels, boolean showGrid,
                          boolean fillArea, int lineWidth, int pointSize, int alpha, Double watchedValue,
                          double crestLevel, double overflowLevel, double maxLevel, double storageLevel,
                          double permanentLevel, double topFactor, double bottomFactor) {
        super(context);
        // The order of this array must match LEVEL_NAMES and LEVEL_COLORS index for index: crest,
        // overflow, max, storage, permanent.
        chartView = new ChartView(context, points, showLabels, showGrid, fillArea, lineWidth, pointSize, alpha,
                watchedValue, new double[]{crestLevel, overflowLevel, maxLevel, storageLevel, permanentLevel},
                topFactor, bottomFactor);
        addView(chartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static class ChartView extends View {
        /**
         * These two arrays run parallel to levels and both hold five entries.
         */
        private static final String[] LEVEL_NAMES = {"Koruna hráze", "Kóta přelivu", "Max. hladina", "Zásobní prostor", "Stálé nadržení"};
        private static final int[] LEVEL_COLORS = {Color.DKGRAY, Color.MAGENTA, Color.RED, Color.rgb(0, 140, 0), Color.rgb(120, 80, 0)};

        private final List<ChartPoint> points;
        private final boolean showLabels, showGrid, fillArea;
        private final int pointSize;
        private final Double watchedValue;
        private final double[] levels;
        /**
         * top, bottom, minTime and maxTime stay 0 for an empty list; onDraw returns before it uses
         * them.
         */
        private double top, bottom;
        private long minTime, maxTime;
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context, List<ChartPoint> points, boolean showLabels, boolean showGrid, boolean fillArea,
                  int lineWidth, int pointSize, int alpha, Double watchedValue, double[] levels,
                  double topFactor, double bottomFactor) {
            super(context);
            this.points = points;
            this.showLabels = showLabels;
            this.showGrid = showGrid;
            this.fillArea = fillArea;
            this.pointSize = pointSize;
            this.watchedValue = watchedValue;
            this.levels = levels;
            line.setColor(Color.BLUE);
            line.setAlpha(alpha);
            line.setStrokeWidth(lineWidth);
            line.setStyle(Paint.Style.STROKE);
            dot.setColor(Color.BLUE);
            dot.setAlpha(alpha);
            text.setColor(Color.BLACK);
            text.setTextSize(24);
            mark.setStrokeWidth(2);
            if (!points.isEmpty()) {
                // -Double.MAX_VALUE is the lowest start value, because Double.MIN_VALUE is the
                // smallest positive double.
                double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                minTime = Long.MAX_VALUE;
                maxTime = Long.MIN_VALUE;
                for (ChartPoint p : points) {
                    min = Math.min(min, p.value);
                    max = Math.max(max, p.value);
                    minTime = Math.min(minTime, p.time);
                    maxTime = Math.max(maxTime, p.time);
                }
                // For example, max 724.5 with topFactor 1.001 gives a top of about 725.22. The
                // factors multiply, so for negative values a factor above 1 moves the bound down.
                top = max * topFactor;
                bottom = min * bottomFactor;
                // If all values are 0, both bounds are 0 and top becomes 1, so y() never divides
                // by zero; this also covers factors that cross the bounds over.
                if (top <= bottom) {
                    top = bottom + 1;
                }
            }
        }

        private float y(double value) {
            // Canvas y grows downward, so bottom maps to the view height and top maps to 0. For
            // example, height 200 with range 722..726: value 724 gives 200 - 2/4*200 = 100.
            return (float) (getHeight() - (value - bottom) / (top - bottom) * getHeight());
        }

        private float x(long time) {
            // A single distinct time would make the divisor 0, so every point is placed at the
            // horizontal centre.
            if (maxTime == minTime) {
                return getWidth() / 2f;
            }
            // The cast to double comes before the division so the long difference is not
            // truncated. For example, a span of 0..72 h with time 50 h on a 400 px width gives
            // about 277.8.
            return (float) ((double) (time - minTime) / (maxTime - minTime) * getWidth());
        }

        private void drawMark(Canvas canvas, double value, int color, String label) {
            // A level of 0 counts as not given and is skipped; so is any mark outside the plotted
            // range, so no line lands off the canvas.
            if (value == 0 || value < bottom || value > top) {
                return;
            }
            mark.setColor(color);
            canvas.drawLine(0, y(value), getWidth(), y(value), mark);
            text.setColor(color);
            // The label sits 4 px above the line. "#.###" keeps up to three decimals with no
            // trailing zeros, so 726.0 prints as "726".
            canvas.drawText(label + " " + new DecimalFormat("#.###").format(value), 4, y(value) - 4, text);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The white background is drawn even when there is nothing to plot.
            canvas.drawColor(Color.WHITE);
            if (points.isEmpty()) {
                return;
            }
            if (showGrid) {
                mark.setColor(Color.LTGRAY);
                for (int i = 1; i < 4; i++) {
                    // Three lines each way, at 1/4, 2/4 and 3/4 of the height and of the width.
                    canvas.drawLine(0, getHeight() * i / 4f, getWidth(), getHeight() * i / 4f, mark);
                    canvas.drawLine(getWidth() * i / 4f, 0, getWidth() * i / 4f, getHeight(), mark);
                }
            }
            // Od nejstaršího bodu k nejnovějšímu
            Path path = new Path();
            // The last index holds the oldest point, so the path starts there. Each point also
            // draws one circle, so the circle count equals the point count.
            for (int i = points.size() - 1; i >= 0; i--) {
                ChartPoint p = points.get(i);
                if (i == points.size() - 1) {
                    path.moveTo(x(p.time), y(p.value));
                } else {
                    path.lineTo(x(p.time), y(p.value));
                }
                canvas.drawCircle(x(p.time), y(p.value), pointSize, dot);
            }
            // The line is stroked before the path is extended for the fill, so the closing edges
            // of the fill are not stroked.
            canvas.drawPath(path, line);
            if (fillArea) {
                // From the newest point (index 0) straight down to the bottom edge, across to the
                // oldest point's x, then closed back to the start; the area is painted with the
                // point paint and its alpha.
                path.lineTo(x(points.get(0).time), getHeight());
                path.lineTo(x(points.get(points.size() - 1).time), getHeight());
                path.close();
                canvas.drawPath(path, dot);
            }
            // The levels are drawn before the watched value, so the watched mark ends up on top
            // where they overlap.
            for (int i = 0; i < levels.length; i++) {
                drawMark(canvas, levels[i], LEVEL_COLORS[i], LEVEL_NAMES[i]);
            }
            if (watchedValue != null) {
                drawMark(canvas, watchedValue, Color.rgb(255, 120, 0), "Hlídaná hodnota");
            }
            if (showLabels) {
                text.setColor(Color.BLACK);
                DecimalFormat df = new DecimalFormat("#.###");
                // The baseline is placed at the text size so the top label stays inside the view.
                canvas.drawText(df.format(top), 4, text.getTextSize(), text);
                canvas.drawText(df.format(bottom), 4, getHeight() - 4, text);
                // The pattern uses Locale.US and the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM. HH:mm", Locale.US);
                String newest = sdf.format(maxTime);
                canvas.drawText(sdf.format(minTime), getWidth() / 3f, getHeight() - 4, text);
                // The newest time is right-aligned by measuring its width, with a 4 px margin.
                canvas.drawText(newest, getWidth() - text.measureText(newest) - 4, getHeight() - 4, text);
            }
        }
    }
}
