/*
 * Entry point for purchase-token lookups: it reports the API generation as 2.0 and hands token
 * requests straight to PurchaseChecker, with every argument passed through unchanged.
 */
package ru.syneren.data.source.cloud._old;

import java.io.IOException;

import org.json.JSONException;

import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.data.source.cloud._old.purchase.PurchaseChecker;

public class Api {
    /**
     * Returns a fixed true, so callers that branch on it take the 2.0 path.
     */
    public static boolean isApi20() {
        return true;
    }

    public static String getPurchaseToken(String orderId, int purchaseState, boolean autoRenewing, PurchaseModel pModel, MagazineModel20 magazineModel) throws IOException, JSONException {
        return PurchaseChecker.getPurchaseToken(orderId, purchaseState, autoRenewing, pModel, magazineModel);
    }
}
