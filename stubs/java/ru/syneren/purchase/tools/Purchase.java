/*
 * Holds the six values given to its constructor and returns them unchanged; nothing here parses or
 * checks them.
 */
package ru.syneren.purchase.tools;

/** A purchase the store reports (part of the billing stand-in, see IabHelper). */
public class Purchase {
    private final String mItemType;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final long mPurchaseTime;
    private final int mPurchaseState;

    public Purchase(String itemType, String sku, String orderId, String token, long purchaseTime, int purchaseState) {
        mItemType = itemType;
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
