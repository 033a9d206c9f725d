/*
 * Creates ProgressCounterImpl instances that share the held logger factory, and each call yields
 * an independent counter with its own start, total and listener.
 */
package ru.syneren.download.download.article.list.progress

import io.adev.log_base.fabric.AbsLoggerFabric

class ProgressCounterFactoryImpl(
    private val loggerFactory: AbsLoggerFabric
) : ProgressCounterFactory {

    override fun create(
        startProgress: Long,
        totalProgress: Long,
        onProgressInPercentsIncreased: (Int) -> Unit
    ): ProgressCounter {
        return ProgressCounterImpl(
            loggerFactory,
            startProgress,
            totalProgress,
            onProgressInPercentsIncreased
        )
    }

}
