package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/** The store's billing service (stand-in: the store is not available here). */
public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
}
