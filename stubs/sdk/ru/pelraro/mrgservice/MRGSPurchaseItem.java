// Stand-in for the MRGS SDK's MRGSPurchaseItem (billing service): a product and its purchase.
package ru.pelraro.mrgservice;

public class MRGSPurchaseItem {
    public String sku;
    public String price;
    public String title;
    public String type;
    public String description;
    public MRGSMap dictionary = new MRGSMap();
    public String transactionId;
    public int resultCode;
}
