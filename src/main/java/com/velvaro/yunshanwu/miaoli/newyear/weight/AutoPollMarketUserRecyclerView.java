/*
 * RecyclerView that scrolls one pixel every 10 ms while polling runs. On each scroll, the item
 * three positions after the first visible one fades from full to 0.3 alpha over five seconds. In
 * the last visible row, the ll_user_bg child fades in over five seconds, and the whole row widens
 * from 60% to full width over ten seconds, anchored at its bottom-right corner. Polling uses the
 * same start(), stop() and self-reposting AutoPollTask cycle as the other auto-poll lists, and all
 * touch is consumed.
 */
package com.velvaro.yunshanwu.miaoli.newyear.weight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaro.yunshanwu.R;

import java.lang.ref.WeakReference;

/**
 * 自动轮播
 */

public class AutoPollMarketUserRecyclerView extends RecyclerView {

    private static final long TIME_AUTO_POLL = 10;
    LinearLayoutManager linearLayoutManager;
    AutoPollTask autoPollTask;
    /**
     * Only the one-argument constructor sets this field, so it stays null when the view is
     * inflated from XML.
     */
    public Context context;
    private boolean running; // 标示是否正在自动轮询
    private boolean canRun; // 标示是否可以自动轮询，可在不需要的时候置false,使其不进行自动轮询

    // puublic字段或方法供外界调用 start() stop() 更加方便简单灵活
    int viewHeight = 0;
    public AutoPollMarketUserRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        autoPollTask = new AutoPollTask(this);
    }
    public AutoPollMarketUserRecyclerView(Context context) {
        // The two-argument constructor runs first and creates the task, then the context is
        // stored.
        this(context, null);
        this.context = context;
    }
    // 如果外界想要启用自动轮播，主动调用这个方法
    public void start() {
        // 先把之前的二话不说先移除
        if (running) {
            stop();
        }
        canRun = true;
        running = true;
        // The first step runs 10 ms after start(), and each later step reposts itself at the same
        // interval.
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    // 外界可以主动调用这个方法来停止自动轮播
    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }

    /**
     * 重写此方法 用于保存LinearLayoutManager
     *
     * @param layout
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);

        // The cast means setLayoutManager accepts only a LinearLayoutManager, and onScrolled
        // relies on the stored reference.
        linearLayoutManager = (LinearLayoutManager) layout;

    }

    @Override
    public void onScrollStateChanged(int state) {
        Log.d("pollview", "state:" + state);
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // For example, with position 4 first visible, the row at position 7 is faded.
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition() + 3;
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        Log.e("eeee", "onScrolled: " + endPosition);
        // 第一个可见项之后第三项淡出
        View firstView = linearLayoutManager.findViewByPosition(firstPosition);
        // A fresh five-second fade animator is created for that row on every 1-pixel scroll step.
        Animator clearAnimation = ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0.3f);
        clearAnimation.setDuration(5000);
        clearAnimation.setTarget(firstView);
        clearAnimation.start();
        // 最后一个可见项的背景淡入，并横向放大
        View endView = linearLayoutManager.findViewByPosition(endPosition);
        if (endView == null) {
            return;
        }
        // Nothing is animated when the last visible position has no laid-out view. Each item
        // needs ll_user_bg, as item_market_user provides.
        LinearLayout llUserBg = (LinearLayout) endView.findViewById(R.id.ll_user_bg);
        Animator clearAnimation2 = ObjectAnimator.ofFloat(null, "alpha", 0.3f, 1.0f);
        clearAnimation2.setDuration(5000);
        clearAnimation2.setTarget(llUserBg);
        clearAnimation2.start();
        // The horizontal scale runs from 0.6 to 1.0, while the vertical scale stays at 1.0. The
        // pivot is at the view's own bottom-right corner, so a 300-pixel-wide row starts drawn 180
        // pixels wide and grows toward its left edge.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        // startAnimation replaces any animation already on endView, so the scale only starts when
        // endView has no running animation.
        scaleAnimation.setDuration(10000);
        Animation current = endView.getAnimation();
        // onScrolled fires about every 10 ms during polling, so this check lets one ten-second
        // scale finish on a view before another can start on it.
        if (current == null || current.hasEnded()) {
            endView.startAnimation(scaleAnimation);
        }
    }


    static class AutoPollTask implements Runnable {
        /**
         * The weak reference lets the view be collected while a task is still queued; a run that
         * finds no view does not repost itself.
         */
        private final WeakReference<AutoPollMarketUserRecyclerView> mReference;

        public AutoPollTask(AutoPollMarketUserRecyclerView reference) {
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoPollMarketUserRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                // Each step moves 1 pixel along whichever axis the layout manager can scroll, and
                // the task then queues itself again.
                recyclerView.scrollBy(1, 1);
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL);

            }

        }
    }


    /**
     * Both touch methods return true, so rows never receive taps and the list cannot be dragged by
     * hand.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }

    private void init() {
    }

}
