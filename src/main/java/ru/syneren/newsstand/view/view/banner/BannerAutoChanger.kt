/*
 * Runs the given callback every three seconds on the main thread until stopped. start queues the
 * runnable, which calls the callback and then queues itself again, and stop removes any pending
 * post.
 */
package ru.syneren.newsstand.view.view.banner

import android.os.Handler
import android.os.Looper

class BannerAutoChanger(private val mOnTick: () -> Unit) {

    private val mBannersAutoChangingRunnable = object : Runnable {
        override fun run() {
            mOnTick.invoke()
            start()
        }
    }

    private val mBannerAutoChangeHandler = Handler(Looper.getMainLooper())

    companion object {
        private var BANNERS_AUTO_CHANGE_DELAY = 3000L
    }

    /**
     * Calling start twice queues two posts and doubles the tick rate; stop clears every queued
     * post at once.
     */
    fun start() {
        mBannerAutoChangeHandler.postDelayed(mBannersAutoChangingRunnable, BANNERS_AUTO_CHANGE_DELAY)
    }

    fun stop() {
        mBannerAutoChangeHandler.removeCallbacks(mBannersAutoChangingRunnable)
    }
}
