/*
 * Scrolling runs as a chain of posts: start() queues AutoPollTask, and each run scrolls once and
 * queues itself again only while both running and canRun hold. stop() clears both flags and drops
 * the queued task. A touch clears only running, so lifting the finger restarts the chain through
 * canRun, while a list that was never started stays still.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * 自动滚动的列表（首页经书、音频推荐）：运行时每 10 ms 滚动 1 px，按下暂停，抬起继续。
 * Same behaviour as AutoPollUserRecyclerView.
 */
public class AutoPollRecyclerView extends RecyclerView {
    private static final long TIME_AUTO_POLL = 10;
    AutoPollTask autoPollTask = new AutoPollTask(this);
    /**
     * Says whether the chain is live right now; a press clears only this flag.
     */
    private boolean running;
    /**
     * Says whether auto-scroll is wanted at all; only stop() clears it, so a release resumes only
     * a started list.
     */
    private boolean canRun;

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Only one queued task at a time, so repeated start() calls do not speed up the scroll.
        if (running) stop();
        canRun = true;
        running = true;
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    public void stop() {
        running = false;
        canRun = false;
        removeCallbacks(autoPollTask);
    }

    static class AutoPollTask implements Runnable {
        /**
         * Held weakly so a queued task never keeps a removed view alive; once the view is
         * collected the chain stops.
         */
        private final WeakReference<AutoPollRecyclerView> mReference;

        AutoPollTask(AutoPollRecyclerView reference) {
            mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoPollRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                // RecyclerView ignores the axis its layout manager cannot scroll, so the same step
                // works for horizontal and vertical lists. With one re-post per 10 ms, the speed
                // is at most about 100 px per second.
                recyclerView.scrollBy(1, 1);
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (running) { running = false; removeCallbacks(autoPollTask); }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (canRun) start();
                break;
        }
        // Passing the event on keeps normal dragging and flinging while auto-scroll is paused.
        return super.onTouchEvent(ev);
    }
}
