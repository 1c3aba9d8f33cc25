/*
 * RecyclerView that scrolls continuously, one pixel per step every 10 ms while polling runs. On
 * each scroll it fades out the item two positions after the first visible one and fades in the
 * last visible item. start() and stop() share the running flag with the posted AutoPollTask, which
 * reposts itself only while running and canRun hold. onScrolled uses the LinearLayoutManager
 * stored by setLayoutManager, so a layout manager must be set before the list scrolls.
 */
package com.velvaro.yunshanwu.miaoli.newyear.weight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * 自动轮播
 */

public class AutoPollMarketRecyclerView extends RecyclerView {

    /**
     * At 10 ms per step, the task moves the list about one pixel every 10 ms, roughly 100 pixels a
     * second.
     */
    private static final long TIME_AUTO_POLL = 10;
    LinearLayoutManager linearLayoutManager;
    AutoPollTask autoPollTask;
    private boolean running; // 标示是否正在自动轮询
    private boolean canRun; // 标示是否可以自动轮询，可在不需要的时候置false,使其不进行自动轮询

    // puublic字段或方法供外界调用 start() stop() 更加方便简单灵活

    public AutoPollMarketRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        autoPollTask = new AutoPollTask(this);
    }

    // 如果外界想要启用自动轮播，主动调用这个方法
    public void start() {
        // 先把之前的二话不说先移除
        if (running) {
            // stop() removes any pending task, so a repeated start() keeps only one chain of
            // tasks.
            stop();
        }
        canRun = true;
        running = true;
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

        linearLayoutManager = (LinearLayoutManager) layout;

    }

    @Override
    public void onScrollStateChanged(int state) {
        // Logs every scroll-state change under the pollview tag.
        Log.d("pollview", "state:" + state);
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // For example, if position 5 is the first visible one, the view at position 7 is faded.
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition() + 2;
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        // 第一个可见项之后第二项淡出
        View firstView = linearLayoutManager.findViewByPosition(firstPosition);
        // onScrolled runs after every 1-pixel step, so a new 2-second animator with explicit start
        // and end values is created on each step.
        Animator clearAnimation = ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0.3f);
        clearAnimation.setDuration(2000);
        clearAnimation.setTarget(firstView);
        clearAnimation.start();
        // 最后一个可见项淡入
        View endView = linearLayoutManager.findViewByPosition(endPosition);
        Animator clearAnimation2 = ObjectAnimator.ofFloat(null, "alpha", 0.3f, 1.0f);
        clearAnimation2.setDuration(2000);
        clearAnimation2.setTarget(endView);
        clearAnimation2.start();
    }


    static class AutoPollTask implements Runnable {
        private final WeakReference<AutoPollMarketRecyclerView> mReference;

        public AutoPollTask(AutoPollMarketRecyclerView reference) {
            // The weak reference lets the view be collected while a task is still queued on it.
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoPollMarketRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                // RecyclerView applies each delta only along an axis its layout manager can
                // scroll, so a vertical list moves 1 pixel down and ignores the horizontal delta.
                recyclerView.scrollBy(1, 1);
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL);

            }

        }
    }


    /**
     * Consuming every touch event leaves the task as the only thing that moves the list.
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
