/*
 * Tracks a running amount against a fixed total and calls the listener whenever the integer
 * percent exceeds the highest percent reported so far. Decreases lower the amount but never call
 * the listener.
 */
package ru.syneren.download.download.article.list.progress

import io.adev.log_base.fabric.AbsLoggerFabric
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class ProgressCounterImpl(
    loggerFactory: AbsLoggerFabric,
    startProgress: Long,
    private val totalSize: Long,
    private val onProgressInPercentsIncreased: (Int) -> Unit
) : ProgressCounter {

    private val progress = AtomicLong()
    private val progressInPercents = AtomicInteger(0)

    init {
        increase(startProgress)
    }

    override fun increase(delta: Long) {
        progress.addAndGet(delta)
        // For example, 250 of 1000 gives 25; a zero total throws ArithmeticException.
        val progressInPercents = (progress.get() * 100 / totalSize).toInt()
        if (progressInPercents > this.progressInPercents.get()) {
            this.progressInPercents.set(progressInPercents)
            onProgressInPercentsIncreased.invoke(progressInPercents)
        }
    }

    override fun decrease(delta: Long) {
        progress.set(progress.get() - delta)
    }

}
