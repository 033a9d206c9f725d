/*
 * Turns a list of issue ids into purchase models, and a failure is treated as an empty array, so
 * it gives no purchases. Each id maps to at most one purchase. Ids with no stored issue, or with
 * an empty or missing sku, contribute nothing.
 */
package ru.syneren.data.source.cloud.map

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.extract.FailureMessage
import ru.syneren.data.source.cloud.call.extract.extractResult
import ru.syneren.publog.NapLoggerFabric

private class TransactionsMap private constructor()

private val log = NapLoggerFabric.create(TransactionsMap::class.java.simpleName)

private val transactionsIgnoreOnFailure: (FailureMessage) -> JsonElement  = { JsonParser().parse("[]") }
/**
 * Example: ids [5, 7], where issue 7 has an empty sku, give one purchase, for issue 5's sku.
 */
internal fun mapTransactions(input: String): List<PurchaseModel> = extractResult(input, transactionsIgnoreOnFailure).asJsonArray.flatMap { issueId ->
    IssueModel.get(issueId.asInt)?.run transaction@ {
        this@transaction?.sku?.takeIf { it != "" }?.run {
            // A purchase the server gave a token for (a promo code) keeps it; others get the
            // placeholder token.
            PurchaseModel.getOrCreate(this).apply {
                if (token == null) token = "1"
                source = "napoleon_transactions"
            }.run(::listOf)
        }
    } ?: listOf()
}
