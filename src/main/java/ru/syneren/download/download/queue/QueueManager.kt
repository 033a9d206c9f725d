/*
 * Contract for queueing issue downloads by id and suspending them.
 */
package ru.syneren.download.download.queue

interface QueueManager {

    fun start(issueId: Int)

    fun suspend(issueId: Int)

}
