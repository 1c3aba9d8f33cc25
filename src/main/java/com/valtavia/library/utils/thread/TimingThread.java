/*
 * Repeats a listener callback at a fixed delay on the Looper of the thread that calls startThread,
 * using a Handler that reposts one Runnable until the run flag is cleared; stopThread has no
 * effect before startThread.
 */
package com.valtavia.library.utils.thread;

import android.os.Handler;

import com.valtavia.library.utils.log.HHLog;

public class TimingThread extends Thread {

    private int period = 500;

    private ITimingThreadListener mListener;

    private boolean run;

    private Handler mHandler;

    /**
     * Each tick re-reads period, so a new delay applies from the next repost; with 500 ms the
     * listener fires roughly every 500 ms.
     */
    Runnable mRunable = new Runnable() {

        @Override
        public void run() {
            if (!run) {
                stopThread();
                return;
            }
            if (mListener != null) {
                mListener.onLoading();
            }
            mHandler.postDelayed(mRunable, period);
        }
    };

    public void setLoadListener(ITimingThreadListener listener) {
        this.mListener = listener;
    }

    public void setThreadDelayMillis(int delayMillis) {
        this.period = delayMillis;
    }

    public void startThread() {
        if (run) {
            HHLog.e("当前任务未完成");
            return;
        }
        HHLog.e("任务开启");
        mHandler = new Handler();
        mHandler.postDelayed(mRunable, period);
        this.run = true;
    }

    public void stopThread() {
        if (mHandler == null) {
            return;
        }
        HHLog.e("任务关闭");
        run = false;
        mHandler.removeCallbacks(mRunable);
    }

    /**
     * 事件监听
     */
    public interface ITimingThreadListener {

        void onLoading();

    }

}
