package ru.syneren.data.source.rx.query

/**
 * Способ сортировки
 *
 */
enum class SortRule {
    /**
     * Сначала новые схемы
     */
    newSortRule,
    /**
     * Сначала купленные схемы
     */
    boughtSortRule
}
