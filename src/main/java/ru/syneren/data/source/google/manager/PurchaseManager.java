/*
 * Decides whether content with a given SKU counts as bought, using flags in AppInfo and purchase
 * rows stored with ActiveAndroid. A direct SKU match is checked first. Otherwise any stored
 * subscription whose start-to-end window contains the attempt date grants access.
 */
package ru.syneren.data.source.google.manager;

import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;

public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    private static final boolean DEBUG = DebugInfo.DEBUG_PurchaseManager;

    public static boolean isBought(String sku, Date attemptDate) {
        if (isPurchaseExist(sku)) {
            return true;
        } else {
            List<PurchaseModel> purchaseModels = new Select().from(PurchaseModel.class).
                    where("type = ?", "subs").execute();
            for (PurchaseModel purchaseModel : purchaseModels) {
                // Both bounds are inclusive: with start 100 and end 200, attempt times 100 and 200
                // both pass and 201 fails.
                if (attemptDate.getTime() >= purchaseModel.startDate.getTime() &&
                        attemptDate.getTime() <= purchaseModel.endDate.getTime()) {
                    return true;
                }
            }

            return false;
        }
    }

    private static boolean isPurchaseExist(String sku) {
        // A null or empty SKU, a free or viewer build, or a debug build with freeDebug set all
        // count as bought with no database lookup.
        if (sku == null || sku.equals("") || AppInfo.free ||
                AppInfo.isViewer || (AppInfo.debug && AppInfo.freeDebug)) {
            return true;
        } else {
            // executeSingle gives null when no row matches, and that is read as not bought.
            PurchaseModel purchaseModel = new Select().from(PurchaseModel.class).where("sku = ?", sku).executeSingle();
            if (DEBUG) ALog.i(TAG, "isPurchaseExist: sku=%s, isBought=%b", sku, purchaseModel != null);
            return purchaseModel != null;
        }
    }
}
