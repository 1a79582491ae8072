// Stand-in for the MRGS SDK's MRGSSamsungPrice (billing service): Samsung store prices by product.
package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

public class MRGSSamsungPrice {
    private static final MRGSSamsungPrice sInstance = new MRGSSamsungPrice();

    private final Map<String, Double> mPrices = new HashMap<String, Double>();

    public static MRGSSamsungPrice instance() {
        return sInstance;
    }

    public void addProductPrice(String sku, String name, double price) {
        mPrices.put(sku, price);
    }

    public Double getProductPrice(String sku) {
        return mPrices.get(sku);
    }
}
