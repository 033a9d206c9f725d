package ru.syneren.newsstand.view

/**
 * REGULAR shows the magazine's issues to buy, download and open; DELETE lists the stored issues to
 * delete.
 */
enum class NewsstandMode {
    /**
     * The presenter starts in REGULAR; each switch reloads the issues.
     */
    REGULAR, DELETE
}
