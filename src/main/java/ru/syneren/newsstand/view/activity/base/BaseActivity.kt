package ru.syneren.newsstand.view.activity.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import ru.syneren.newsstand.R
import ru.syneren.purchase.rx.iab_helper_get.GoogleGetIabHelperRxAdapter
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

/**
 * Base of the newsstand screens: measures the screen and the cover sizes before the layout asks for
 * them, and hands purchase-flow results to the billing helper.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bounds are set before super.onCreate, so fragments restored there already see them.
        NewsstandBoundsManager.initIfNeeded(
                resources.getInteger(R.integer.landscape_column_num),
                resources.getInteger(R.integer.portrait_column_num),
                resources.getDimensionPixelSize(R.dimen.newsstand_item_image_offsets),
                resources.getDimensionPixelSize(R.dimen.special_wide),
                resources.getDimensionPixelSize(R.dimen.special_narrow),
                this)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing helper consumes its own request codes; all other results go to super, as
        // usual.
        if (!GoogleGetIabHelperRxAdapter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
