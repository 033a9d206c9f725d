/*
 * Asks the billing server to check one purchase and pulls the token out of its JSON reply. The
 * magazine supplies its ids, the stored purchase supplies sku, order id, date and type, and
 * PurchaseApiCaller sends the form. The reply must contain a result object holding a token string.
 */
package ru.syneren.data.source.cloud._old.purchase;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.data.source.cloud._old.purchase.call.PurchaseApiCaller;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;

public class PurchaseChecker {
    private static final boolean DEBUG = DebugInfo.DEBUG_PurchaseChecker;
    private static final String LOG_TAG = "PurchaseChecker";

    public static String getPurchaseToken(String orderId, int purchaseState, boolean autoRenewing, PurchaseModel pModel, MagazineModel20 magazineModel)
            throws IOException, JSONException {
        // Returned as is when no valid magazine is given, and no network call is made in that
        // case.
        String token = "";
        if (magazineModel != null && magazineModel != MagazineModel20.INVALID_MODEL) {
            // The orderId argument travels in the purchaseToken position, while pModel.orderId
            // fills the order id position.
            Response response = PurchaseApiCaller.callCheckPurchase(
                    magazineModel.magazineId,
                    magazineModel.publisherId,
                    pModel.sku,
                    pModel.orderId,
                    pModel.purchaseDate,
                    purchaseState,
                    orderId,
                    AppInfo.applicationId,
                    autoRenewing,
                    pModel.type.equals("subs"));
            // The body is read fully into a string before it is closed, and closing releases the
            // response.
            String responseStr = response.body().string();
            response.body().close();
            if (DEBUG) ALog.i(LOG_TAG, "getPurchaseToken: response=%s", responseStr);
            JSONObject json = new JSONObject(responseStr);
            // getJSONObject and getString throw JSONException when result or token is missing, so
            // a malformed reply propagates to the caller instead of giving an empty token.
            JSONObject result = json.getJSONObject("result");
            token = result.getString("token");
        }
        return token;
    }
}
