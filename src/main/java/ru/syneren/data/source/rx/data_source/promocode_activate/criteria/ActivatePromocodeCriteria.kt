/*
 * Carries the promocode string that ActivatePromocodeDataSource sends for activation.
 */
package ru.syneren.data.source.rx.data_source.promocode_activate.criteria

data class ActivatePromocodeCriteria(
        val promocode : String
)
