// Stand-in for the store SDK's product entry (the store and billing are not rebuilt here).
package com.framework.pay;

public class Product {
    final String name;
    final String shopItemId;
    final String payId;
    final double price;

    public Product(String name, String shopItemId, String payId, String consumable, double price) {
        this.name = name;
        this.shopItemId = shopItemId;
        this.payId = payId;
        this.price = price;
    }
}
