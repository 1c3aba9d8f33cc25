/*
 * RecyclerView that steps forward one item every two seconds. start() posts an AutoPollTask that
 * smooth-scrolls to the next index and reposts itself while running and canRun are both true.
 * stop() clears running and removes the pending task. All touch events are consumed, so the user
 * cannot drag the list.
 */
package com.velvaro.yunshanwu.miaoli.newyear.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * 自动轮播
 */

public class AutoPollGoodsRecyclerView extends RecyclerView {

    private static final long TIME_AUTO_POLL_1 = 2000;

    AutoPollTask autoPollTask;

    private boolean running; // 标示是否正在自动轮询
    private boolean canRun; // 标示是否可以自动轮询，可在不需要的时候置false,使其不进行自动轮询

    /**
     * The counter is pre-incremented before each scroll, so the first step targets position 3,
     * then 4, and so on. start() and stop() never reset it, so a restart carries on from where
     * polling stopped.
     */
    private int index = 2;

    // puublic字段或方法供外界调用 start() stop() 更加方便简单灵活

    LinearLayoutManager linearLayoutManager;

    /**
     * 重写此方法 用于保存LinearLayoutManager
     *
     * @param layout
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);

        // Any layout manager other than a LinearLayoutManager fails this cast.
        linearLayoutManager = (LinearLayoutManager) layout;

    }

    public AutoPollGoodsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoPollTask = new AutoPollTask(this);
    }

    // 如果外界想要启用自动轮播，主动调用这个方法
    public void start() {
        // 先把之前的二话不说先移除
        if (running) {
            // Removing the pending task first keeps a second start() from leaving two
            // self-reposting task chains running at once.
            stop();
        }
        canRun = true;
        running = true;
        postDelayed(autoPollTask, TIME_AUTO_POLL_1);
    }

    // 外界可以主动调用这个方法来停止自动轮播
    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }

    static class AutoPollTask implements Runnable {
        /**
         * The task holds the view only weakly, so the posted runnable does not keep the view
         * reachable. Once the view is gone, the chain ends on the next run.
         */
        private final WeakReference<AutoPollGoodsRecyclerView> mReference;

        public AutoPollTask(AutoPollGoodsRecyclerView reference) {
            this.mReference = new WeakReference<AutoPollGoodsRecyclerView>(reference);
        }

        @Override
        public void run() {
            AutoPollGoodsRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                // The task reposts itself only after a scroll, so clearing running ends the chain
                // at the next run, even if the callback was not removed.
                recyclerView.smoothScrollToPosition(++recyclerView.index);
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL_1);


            }
        }
    }


    /**
     * Returning true from both touch methods takes every gesture away from children and from
     * RecyclerView's own scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }
}
