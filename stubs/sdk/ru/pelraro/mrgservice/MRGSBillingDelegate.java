// Stand-in for the MRGS SDK's MRGSBillingDelegate (billing service).
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate {
    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer);

    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error);
}
