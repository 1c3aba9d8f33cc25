// Stand-in for XBanner (com.stx.xhb.androidx): a looping, auto-playing ViewPager banner with indicator dots; one ImageView per item, filled by the caller's loadBanner; only the members this app calls.
package com.stx.xhb.androidx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.transformers.Transformer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XBanner extends RelativeLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    /** Indicator positions for setPointPosition. */
    public static final int LEFT = 0, CENTER = 1, RIGHT = 2;
    private static final int LOOP_ROUNDS = 200;

    private final List<Object> data = new ArrayList<>();
    private final BannerPager pager;
    private final LinearLayout points;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XBannerAdapter bannerAdapter;
    private OnItemClickListener itemClickListener;
    private boolean autoPlay = true;
    private boolean pointsVisible = true;
    private int autoPlayTime = 5000;
    private int pageChangeDuration = 800;
    private Transformer transformer = Transformer.Default;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1 && pager.getAdapter() != null) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, autoPlayTime);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        // The attribute set reaches only RelativeLayout in this stub, so none of XBanner's own XML
        // attributes (auto-play, play interval, indicator options) are read, unlike XBanner, which
        // takes its settings from them; they have to be set by the setters.
        super(context, attrs);
        pager = new BannerPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        points = new LinearLayout(context);
        points.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        points.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(points, lp);
        setPointPosition(CENTER);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }
        });
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The banner's items; each page passes one of them to loadBanner and to the click listener. */
    public void setBannerData(List<?> models) {
        stopAutoPlay();
        data.clear();
        if (models != null) data.addAll(models);
        pager.setAdapter(new BannerPagerAdapter());
        if (data.size() > 1) pager.setCurrentItem(data.size() * (LOOP_ROUNDS / 2), false);
        buildPoints();
        startAutoPlay();
    }

    public void setPageTransformer(Transformer transformer) {
        // The transformer is only stored here and never applied to the pager, so every page change
        // is the plain slide; XBanner itself sets the chosen transformer on its pager.
        this.transformer = transformer; // Default: the pager's plain slide
    }

    /** Duration in ms of the slide from one page to the next. */
    public void setPageChangeDuration(int duration) {
        pageChangeDuration = duration;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new FixedScroller(getContext(), pageChangeDuration));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // keep the ViewPager's own timing
        }
    }

    /** Interval in ms between automatic page changes. */
    public void setAutoPalyTime(int autoPlayTime) {
        this.autoPlayTime = autoPlayTime;
    }

    /** The pager's over-scroll mode (View.OVER_SCROLL_*). */
    public void setSlideScrollMode(int mode) {
        pager.setOverScrollMode(mode);
    }

    public void setAllowUserScrollable(boolean allow) {
        pager.userScrollable = allow;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        autoPlay = autoPlayAble;
        if (autoPlay) startAutoPlay(); else stopAutoPlay();
    }

    public void setPointsIsVisible(boolean visible) {
        pointsVisible = visible;
        buildPoints();
    }

    /** LEFT, CENTER or RIGHT. */
    public void setPointPosition(int position) {
        points.setGravity((position == LEFT ? Gravity.START : position == RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
    }

    public void loadImage(XBannerAdapter adapter) {
        bannerAdapter = adapter;
        if (pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (autoPlay && data.size() > 1) handler.postDelayed(autoPlayTask, autoPlayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
    }

    private void buildPoints() {
        points.removeAllViews();
        points.setVisibility(pointsVisible && data.size() > 1 ? VISIBLE : GONE);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            points.addView(dot, lp);
        }
        updatePoints();
    }

    private void updatePoints() {
        int current = realPosition(pager.getCurrentItem());
        for (int i = 0; i < points.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == current ? Color.WHITE : Color.argb(120, 255, 255, 255));
            points.getChildAt(i).setBackground(d);
        }
    }

    private int realPosition(int item) {
        return data.isEmpty() ? 0 : item % data.size();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) stopAutoPlay();
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) startAutoPlay();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) startAutoPlay(); else stopAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size() > 1 ? data.size() * LOOP_ROUNDS : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int item) {
            final int position = realPosition(item);
            final Object model = data.get(position);
            final ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (bannerAdapter != null) bannerAdapter.loadBanner(XBanner.this, model, view, position);
            view.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(XBanner.this, model, v, position);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private static class BannerPager extends ViewPager {
        boolean userScrollable = true;

        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return userScrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return userScrollable && super.onTouchEvent(ev);
        }
    }

    private static class FixedScroller extends Scroller {
        private final int duration;

        FixedScroller(Context context, int duration) {
            super(context, (Interpolator) null);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
