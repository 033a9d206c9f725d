/*
 * Accumulates a progress amount that can move up or down.
 */
package ru.syneren.download.download.article.list.progress

interface ProgressCounter {

    fun increase(delta: Long)

    fun decrease(delta: Long)

}
