/*
 * Shows a dialog with a promocode field. The positive button passes the typed text to
 * onActivateClick and then closes the dialog.
 */
package ru.syneren.newsstand.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView

import ru.syneren.newsstand.R

object ActivatePromocodeDialog {

    fun show(activity: Activity, onActivateClick: (promocode: String) -> Unit) {
        val view: View = View.inflate(activity, R.layout.dialog_activate_promocode, null)

        AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(activity.getString(R.string.activate_promocode))
                .setPositiveButton(activity.getString(R.string.activate_promocode_but)) { dialogInterface, _ ->
                    val edPromocode: TextView = view.findViewById(R.id.edPromocode)!!
                    onActivateClick(edPromocode.text.toString())
                    dialogInterface.cancel()
                }.show()
    }
}
