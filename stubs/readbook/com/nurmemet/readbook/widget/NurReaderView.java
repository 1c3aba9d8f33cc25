// Stand-in for readbook (com.nurmemet.readbook): pages through the builder's chapters (one scrollable page each); a tap shows or hides
// the control bar; only the members this app calls.
package com.nurmemet.readbook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nurmemet.readbook.buidler.ReaderBuilder;
import com.nurmemet.readbook.myInreface.OnChangeListener;
import com.nurmemet.readbook.utils.NurReaderController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each chapter of the builder's data as one ViewPager page, a ScrollView with a bold title
 * over the content, read as HTML when it contains "<". init must come first: it puts the builder's
 * controller at the top as a hidden bar, sets the adapter and turns to the first chapter whose
 * running content length reaches readCount, so chapters of 100 and 300 characters with a readCount
 * of 250 open index 1; a zero or unreadable count opens the last or first chapter, by
 * isStackFromEnd. Every page change, and every listener added after init, reports to all listeners
 * with percent (index+1)*100/size, so index 2 of 4 gives 75. A single tap toggles the bar, except
 * on the shown bar itself.
 */
public class NurReaderView extends FrameLayout {

    private final ViewPager pager;
    private final List<OnChangeListener> listeners = new ArrayList<>();
    private final GestureDetector taps;
    private ReaderBuilder builder;
    private NurReaderController controller;

    public NurReaderView(Context context) {
        this(context, null);
    }

    public NurReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                report(position);
            }
        });
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (controller == null) return false;
                boolean shown = controller.getVisibility() == VISIBLE;
                if (shown && e.getY() < controller.getBottom()) return false; // a tap on the bar itself
                controller.setVisibility(shown ? GONE : VISIBLE);
                return false;
            }
        });
    }

    /**
     * Shows builder's chapters. readCount is the number of characters already read (the chapters up to and
     * including the current one): the reader opens at that chapter.
     */
    public void init(ReaderBuilder builder, String readCount) {
        this.builder = builder;
        if (controller != null) removeView(controller);
        controller = builder.getController();
        if (controller != null) {
            if (controller.getParent() != null) ((ViewGroup) controller.getParent()).removeView(controller);
            controller.setTitle(builder.getTitle());
            controller.setVisibility(GONE);
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        final ArrayList<JSONObject> data = builder.getData();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = chapterPage(data.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        int index = startIndex(data, readCount);
        pager.setCurrentItem(index, false);
        report(index);
    }

    private int startIndex(List<JSONObject> data, String readCount) {
        long count;
        try {
            count = Long.parseLong(readCount.trim());
        } catch (RuntimeException e) {
            count = 0;
        }
        if (count <= 0) return builder.isStackFromEnd() ? Math.max(0, data.size() - 1) : 0;
        long sum = 0;
        for (int i = 0; i < data.size(); i++) {
            sum += data.get(i).optString("content").length();
            if (sum >= count) return i;
        }
        return Math.max(0, data.size() - 1);
    }

    private View chapterPage(JSONObject chapter) {
        Context context = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(chapter.optString("title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(0, 0, 0, pad);
        column.addView(title);
        TextView body = new TextView(context);
        String content = chapter.optString("content");
        body.setText(content.contains("<") ? Html.fromHtml(content) : content);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        body.setLineSpacing(0, 1.5f);
        body.setTextColor(Color.parseColor("#333333"));
        column.addView(body);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return scroll;
    }

    private void report(int index) {
        if (builder == null) return;
        ArrayList<JSONObject> data = builder.getData();
        if (index < 0 || index >= data.size()) return;
        float percent = (index + 1) * 100f / data.size();
        String content = data.get(index).optString("content");
        for (OnChangeListener l : listeners) l.onChange(index, data.size() - 1, percent, content, data);
    }

    public void addOnPlayEventListener(OnChangeListener listener) {
        listeners.add(listener);
        if (builder != null) report(pager.getCurrentItem());
    }

    /** Turns to the chapter at index of the builder's data. */
    public void setCurrentIndex(int index) {
        pager.setCurrentItem(index, false);
    }

    /** Hides the control bar. */
    public void dismissControl() {
        if (controller != null) controller.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        taps.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
