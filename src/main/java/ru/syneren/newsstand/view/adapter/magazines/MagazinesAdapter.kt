/*
 * Backs a magazine picker. setData puts the current magazine first and remembers its id. getCount
 * and getItem read that ordered list, and onMagazineSelectClick calls the callback only for a
 * different magazine.
 */
package ru.syneren.newsstand.view.adapter.magazines

import android.content.Context
import android.widget.ArrayAdapter

import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.newsstand.R

class MagazinesAdapter(private val itemCallback: MagazineItemCallback, context: Context)
    : ArrayAdapter<Any>(context, R.layout.item_select) {

    /**
     * Stays null if the current id was missing from the last data, so any click is then reported.
     */
    private var selectedMagazineId: Int? = null

    private var data: List<MagazineModel20> = emptyList()

    fun setData(currentMagazineId: Int,
                data: List<MagazineModel20>) {
        // The current magazine, if present, is shown first
        val firstItem: MagazineModel20? = data
                .firstOrNull { it.magazineId == currentMagazineId }

        // For example, ids [3, 5, 7] with current 5 give [5, 3, 7]; a current id that is absent
        // leaves the order unchanged.
        val displayData: List<MagazineModel20> = listOfNotNull(firstItem)
                .plus(data.filter { it.magazineId != currentMagazineId })

        selectedMagazineId = firstItem?.magazineId

        this.data = displayData

        notifyDataSetChanged()
    }

    override fun getCount() = data.size

    /**
     * ArrayAdapter shows the returned object's toString, so each row displays the magazine name.
     */
    override fun getItem(position: Int): Any? {
        val magazine: MagazineModel20 = data[position]

        return object {
            override fun toString(): String {
                return magazine.magazineName
            }
        }
    }

    fun onMagazineSelectClick(position: Int) {
        val magazine: MagazineModel20 = data[position]

        if (magazine.magazineId != selectedMagazineId) {
            itemCallback.onMagazineSelected(magazine.magazineId)
        }
    }
}
