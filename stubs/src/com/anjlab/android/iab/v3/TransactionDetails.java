// Stand-in for the in-app billing library's details of a completed purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final String orderId;

    public TransactionDetails(String orderId) {
        this.orderId = orderId;
    }
}
