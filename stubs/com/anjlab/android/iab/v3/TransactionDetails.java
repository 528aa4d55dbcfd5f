// Stand-in for anjlab in-app billing's TransactionDetails (not served as a jar): the product a purchase was for.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String productId;

    TransactionDetails(String productId) {
        this.productId = productId;
    }
}
