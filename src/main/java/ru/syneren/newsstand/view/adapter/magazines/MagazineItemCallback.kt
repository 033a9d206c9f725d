/*
 * Receives the id of a magazine the user picked, once it differs from the current one.
 */
package ru.syneren.newsstand.view.adapter.magazines

interface MagazineItemCallback {

    fun onMagazineSelected(magazineId: Int)

}
