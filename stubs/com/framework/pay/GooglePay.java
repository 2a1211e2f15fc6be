// Stand-in for the store SDK (the store, billing and its config server are not rebuilt here).
// It answers unpaid: a purchase fails unless a test's own call sets paid, and the config server
// fails unless a test's own call gives a config text. Answers come back on the caller's thread.
package com.framework.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GooglePay {
    private static OnPayListener payListener;
    private static List<Product> products = new ArrayList<>();
    private static final ArrayList<String> ownedPurchases = new ArrayList<>();
    private static String serverConfig;
    private static boolean paid = false;
    private static int orderCount = 0;

    public static void initPaySDK(Activity activity) {
    }

    public static void setPayListener(OnPayListener listener) {
        payListener = listener;
    }

    public static void destroy() {
        payListener = null;
    }

    public static void requestServerData() {
        if (payListener == null) {
            return;
        }
        if (serverConfig == null) {
            payListener.onSeverConfigDataFailed("", "no_server");
        } else {
            payListener.onSeverConfigDataSuccess(serverConfig);
        }
    }

    public static void requestGoogleProducts(List<Product> productList, String group) {
        products = new ArrayList<>(productList);
        ArrayList<String> details = new ArrayList<>();
        for (Product product : products) {
            details.add(new JSONObject().fluentPut("productId", product.payId).fluentPut("name", product.name)
                    .fluentPut("price", product.price).toJSONString());
        }
        if (payListener != null) {
            payListener.onRequestProducts(details);
        }
    }

    public static void payForProductWithId(String shopItemId, String reason) {
        if (payListener == null) {
            return;
        }
        Product product = null;
        for (Product p : products) {
            if (p.shopItemId.equals(shopItemId)) {
                product = p;
            }
        }
        if (product == null) {
            payListener.onPayFailed("unknown product " + shopItemId);
        } else if (!paid) {
            payListener.onPayFailed("unpaid");
        } else {
            String purchase = new JSONObject().fluentPut("productId", product.payId)
                    .fluentPut("orderId", "GPA.stand-in." + (++orderCount))
                    .fluentPut("purchaseTime", System.currentTimeMillis()).fluentPut("autoRenewing", false)
                    .toJSONString();
            ownedPurchases.add(purchase);
            payListener.onPaySuccess(purchase);
        }
    }

    public static ArrayList<String> getOwnedProducts() {
        return new ArrayList<>(ownedPurchases);
    }

    public static void consumePurchase(String purchaseJson) {
        ownedPurchases.remove(purchaseJson);
    }

    /** For tests: the config text the server answers with; null makes the server call fail. */
    public static void setServerConfig(String config) {
        serverConfig = config;
    }

    /** For tests: whether purchases are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
