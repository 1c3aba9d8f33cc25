/*
 * Shows a popup marker for a highlighted LineChart point, with the time label and the first data
 * series' y value, plus the second series' value when the second entry list is non-empty. The
 * constructor inflates the layout and fixes the one- or two-value mode once. refreshContent fills
 * the text views on each highlight, and draw then places the popup beside the touch point,
 * flipping it left or up so it stays inside the chart.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.app.Apps;

import java.text.DecimalFormat;
import java.util.List;

public class XYMarkerView extends MarkerView {

    private TextView tvTime;
    private TextView tvChart;
    private TextView tvChartTwo;
    private TextView tv_text;
    private IAxisValueFormatter xAxisValueFormatter;
    private LinearLayout ll_two;
    private List<Entry> entries;
    private List<Entry> entriesTwo;
    private LineChart chart;

    private DecimalFormat format = new DecimalFormat("###.0");

    public XYMarkerView(Context context, LineChart line, IAxisValueFormatter xAxisValueFormatter, List<Entry> entries, List<Entry> entriesTwo) {
        super(context, R.layout.custom_marker_view);
        tvTime = findViewById(R.id.tvTime);
        tvChart = findViewById(R.id.tvChart);
        tvChartTwo = findViewById(R.id.tvChartTwo);
        tv_text = findViewById(R.id.tv_text);
        ll_two = findViewById(R.id.ll_two);

        this.entries = entries;
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.entriesTwo = entriesTwo;
        this.chart = line;

        // The mode is decided only here, from the list's size at construction: the second row is
        // shown or hidden and the caption text is chosen to match.
        if (entriesTwo.size() > 0) {
            ll_two.setVisibility(VISIBLE);
            tv_text.setText("今日");
        } else {
            ll_two.setVisibility(GONE);
            tv_text.setText("金额");
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        LineData lineData = chart.getLineData();
        LineDataSet set0 = (LineDataSet) lineData.getDataSetByIndex(0);
        LineDataSet set1 = (LineDataSet) lineData.getDataSetByIndex(1);
        int entryIndex = 0;
        // The entry's index is looked up in whichever data set was touched, then that same index
        // is read from set0 and set1, so both series' values at that position appear together;
        // this relies on the two sets lining up index by index.
        if (highlight.getDataSetIndex() == 0) {
            entryIndex = set0.getEntryIndex(e);
        } else {
            entryIndex = set1.getEntryIndex(e);
        }
        Entry entry = set0.getEntryForIndex(entryIndex);

        if (entriesTwo.size() > 0) {
            Entry entry1 = set1.getEntryForIndex(entryIndex);
            tvChartTwo.setText(entry1.getY() + "");
        }

        tvTime.setText(xAxisValueFormatter.getFormattedValue(e.getX(), null));
        tvChart.setText(entry.getY() + "");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(getWidth() / 8, -getHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = new MPPointF();
        float width = this.getWidth();
        float heigt = this.getHeight();
        float width1 = chart.getWidth();
        float heigth1 = chart.getHeight();
        // By default the marker sits 10dp right of and below the point; if its width past posX
        // would exceed the chart width it moves to the left, e.g. chart 1080px, marker 300px, posX
        // 900: 1200 > 1080, so offset.x = -(30 + 300) at density 3. The height test does the same
        // vertically.
        if (width1 < width + posX) {
            offset.x = -(dip2px(Apps.getmInstance(), 10f) + getWidth());
        } else {
            offset.x = dip2px(Apps.getmInstance(), 10f);
        }
        if (heigth1 < heigt + posY) {
            offset.y = -(dip2px(Apps.getmInstance(), 10f) + getHeight());
        } else {
            offset.y = dip2px(Apps.getmInstance(), 10f);
        }
        // Saving and restoring to this count keeps the translation from affecting whatever the
        // chart draws next.
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        this.draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5,
        // so 28px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
