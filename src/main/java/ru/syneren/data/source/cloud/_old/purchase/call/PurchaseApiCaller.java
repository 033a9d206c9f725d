/*
 * Builds and sends the form-encoded POST that asks the billing server to validate one Android
 * purchase. The subscription flag picks the subscription or the one-time purchase endpoint. The
 * response is returned open, so the caller must read and close its body.
 */
package ru.syneren.data.source.cloud._old.purchase.call;

import java.io.IOException;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.source.cloud.call.client.OkHttpClientUtils;

public class PurchaseApiCaller {
    public static Response callCheckPurchase(
            int magazineId,
            int publisherId,
            String sku,
            String orderId,
            Date purchaseDate,
            int purchaseState,
            String orderToken,
            String packageName,
            boolean autoRenewing,
            boolean subscription) throws IOException {
        RequestBody postData = new FormBody.Builder()
                .add("id_app", String.valueOf(AppInfo.appId))
                .add("id_magazine", String.valueOf(magazineId))
                .add("id_publisher", String.valueOf(publisherId))
                .add("productId", sku)
                .add("orderId", orderId.equals("") ? "1" : orderId)
                .add("purchaseTime", String.valueOf(purchaseDate.getTime()))
                .add("purchaseState", String.valueOf(purchaseState))
                .add("purchaseToken", orderToken)
                .add("packageName", packageName)
                .add("autoRenewing", String.valueOf(autoRenewing))
                .build();
        Request request = new Request.Builder()
                .url(subscription ? "https://billing.example/transaction/subscription/android"
                        : "https://billing.example/transaction/purchase/android")
                .post(postData)
                .build();
        return OkHttpClientUtils.call(request);
    }
}
