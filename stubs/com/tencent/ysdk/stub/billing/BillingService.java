// Stand-in for the billing service that takes the SDK's orders. It keeps every order, refuses one
// with no buyer and answers unpaid, since no payment is ever made here; only a test's own call to
// setPaid makes it answer paid.
package com.tencent.ysdk.stub.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingService {
    public static final int PAID = 0;
    public static final int UNPAID = 1;
    public static final int NO_BUYER = -1;
    private static final List<Map<String, String>> orders = new ArrayList<>();
    private static boolean paid;

    /**
     * Takes an order ("openid", "productid", "amount", ...) and answers PAID, UNPAID or NO_BUYER.
     */
    public static synchronized int order(Map<String, String> order) {
        orders.add(order);
        String buyer = order.get("openid");
        if (buyer == null || buyer.isEmpty()) {
            return NO_BUYER;
        }
        return paid ? PAID : UNPAID;
    }

    public static synchronized void setPaid(boolean testPaid) {
        paid = testPaid;
    }

    public static synchronized List<Map<String, String>> getOrders() {
        return new ArrayList<>(orders);
    }
}
