package ru.syneren.purchase.tools;

import java.util.ArrayList;
import java.util.List;

/** What the store says the user owns (part of the billing stand-in, see IabHelper). */
public class Inventory {
    private final List<Purchase> mPurchases;

    Inventory(List<Purchase> purchases) {
        mPurchases = new ArrayList<>(purchases);
    }

    public List<Purchase> getPurchasesList() {
        return mPurchases;
    }
}
