/*
 * Posts getVideoProgress to the activity's UI thread on each Timer tick, and holds the activity
 * only weakly so the schedule never keeps it alive.
 */
package com.velvaro.yunshanwu.video

import java.lang.ref.WeakReference
import java.util.TimerTask

/**
 * VideoCutActivity 的定时任务：每次在主线程检查播放进度，超出所选区间就回到起点。
 */
class TimerTaskImp(activity: VideoCutActivity) : TimerTask() {
    private val activityRef = WeakReference(activity)

    override fun run() {
        val activity = activityRef.get()
        if (activity == null) {
            // Once the activity has been collected, the task removes itself from its Timer.
            cancel()
            return
        }
        if (activity.isFinishing || activity.isDestroyed) return
        activity.runOnUiThread { activity.getVideoProgress() }
    }
}
