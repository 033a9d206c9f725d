/*
 * Exposes a single-thread executor as an Rx scheduler, and its first queued task names that
 * thread.
 */
package ru.syneren.download.download

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

val commonScheduler: Scheduler = Executors.newSingleThreadExecutor().apply {
    execute { Thread.currentThread().name = "download-common-thread" }
}.run(Schedulers::from)
