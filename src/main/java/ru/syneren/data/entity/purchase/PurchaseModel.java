package ru.syneren.data.entity.purchase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

/** A bought sku: an in-app item ("inapp") or a subscription ("subs") with its period. */
@Table(name = "PurchaseModel")
public class PurchaseModel extends Model {

    @Column public String sku;
    @Column public String orderId;
    @Column public String type;
    /** The content server's token for downloads of what this purchase opens. */
    @Column public String token;
    /** "google" or "napoleon_transactions" (promo codes and the content server). */
    @Column public String source;
    @Column public Date purchaseDate;
    @Column public Date startDate;
    @Column public Date endDate;

    public static PurchaseModel get(String sku) {
        return new Select().from(PurchaseModel.class).where("sku = ?", sku).executeSingle();
    }

    public static PurchaseModel getOrCreate(String sku) {
        PurchaseModel purchase = get(sku);
        if (purchase == null) {
            purchase = new PurchaseModel();
            purchase.sku = sku;
        }
        return purchase;
    }

    /** Deletes the content server's transactions whose skus it no longer sends. */
    public static void clearNotActualSyneRenServerTransactions(List<String> actualSkus) {
        List<PurchaseModel> purchases = new Select().from(PurchaseModel.class)
                .where("source = ?", "napoleon_transactions").execute();
        for (PurchaseModel purchase : purchases) {
            if (!actualSkus.contains(purchase.sku)) {
                purchase.delete();
            }
        }
    }
}
