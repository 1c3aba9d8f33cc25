/*
 * Auto-scrolls the list one pixel on each axis every 10 ms by a runnable that posts itself again
 * after each step. Two flags share the state: canRun records that start() was called and stop()
 * was not, and running records that scrolling is active right now. A touch pauses scrolling, and
 * lifting the finger resumes it only while canRun is still set. The task holds the view through a
 * WeakReference, so a pending post does not keep the view reachable.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollUserRecyclerView extends RecyclerView {
    private static final long TIME_AUTO_POLL = 10;
    AutoPollTask autoPollTask = new AutoPollTask(this);
    private boolean running;
    private boolean canRun;
    public AutoPollUserRecyclerView(Context context, AttributeSet attrs){ super(context, attrs);}

    public void start() {
        // Clears any pending post first, so repeated start() calls never leave two task chains
        // scrolling at double speed.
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
        private final WeakReference<AutoPollUserRecyclerView> mReference;
        public AutoPollTask(AutoPollUserRecyclerView reference) {
            mReference = new WeakReference<AutoPollUserRecyclerView>(reference);
        }
        @Override
        public void run() {
            AutoPollUserRecyclerView recyclerView = mReference.get();
            // Each tick checks both flags, so a post already queued before stop() or a touch ends
            // the chain instead of scrolling.
            if (recyclerView != null && recyclerView.running&&recyclerView.canRun) {
                recyclerView.scrollBy(1,1);
                recyclerView.postDelayed(recyclerView.autoPollTask,TIME_AUTO_POLL);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only running is cleared, so canRun survives the touch and lets the release
                // restart the chain.
                if (running) { running = false; removeCallbacks(autoPollTask); }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Resumes only after start() has been called and stop() has not been called
                // since; canRun is never cleared here.
                if (canRun) start();
                break;
        }
        return super.onTouchEvent(ev);
    }
}
