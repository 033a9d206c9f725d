/*
 * Empty internal class whose simple name tags the transaction mapper's logger.
 */
package ru.syneren.data.source.cloud.map

internal class GetTransactionMapper()
