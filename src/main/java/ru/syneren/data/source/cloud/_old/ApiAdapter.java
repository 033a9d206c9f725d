/*
 * Non-instantiable static facade whose two methods forward to Api unchanged, so its answers match
 * Api's.
 */
package ru.syneren.data.source.cloud._old;

import java.io.IOException;

import org.json.JSONException;

import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.utils.debug.DebugInfo;

public final class ApiAdapter {
    private static final boolean DEBUG = DebugInfo.DEBUG_ApiAdapter;
    private static final String LOG_TAG = ApiAdapter.class.getSimpleName();

    private ApiAdapter() {

    }

    public static boolean isApi20() {
        return Api.isApi20();
    }

    /**
     * Any IOException or JSONException from the network call or from parsing the reply propagates
     * to the caller.
     */
    public static String getPurchaseToken(String orderId, int purchaseState, boolean autoRenewing, PurchaseModel purchase, MagazineModel20 magazine) throws IOException, JSONException {
        return Api.getPurchaseToken(orderId, purchaseState, autoRenewing, purchase, magazine);
    }
}
