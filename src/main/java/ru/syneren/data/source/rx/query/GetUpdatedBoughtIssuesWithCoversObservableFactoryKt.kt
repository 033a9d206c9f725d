/*
 * Holds the global sort rule, read each time updated issues are emitted.
 */
package ru.syneren.data.source.rx.query

var issuesSortRule: SortRule = SortRule.newSortRule
