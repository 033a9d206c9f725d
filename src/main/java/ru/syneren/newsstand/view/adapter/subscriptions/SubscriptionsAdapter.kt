/*
 * Shows prepared subscription strings, one per row, with the view_subscription_item layout.
 */
package ru.syneren.newsstand.view.adapter.subscriptions

import android.app.Activity
import android.widget.ArrayAdapter

import ru.syneren.newsstand.R

class SubscriptionsAdapter(activity: Activity, displayData: List<String>) :
        ArrayAdapter<String>(activity, R.layout.view_subscription_item, displayData)
