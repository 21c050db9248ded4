/*
 * Accepts a purchase only when it is non-null, has a non-empty order id, and that id contains
 * "gpa", ignoring case.
 */
package ru.melvomex.goodapps1.util;

import org.solovyev.android.checkout.Purchase;

public class PurchaseHelper {

    public static boolean isPurchaseValid(final Purchase purchase) {
        if (purchase == null) return false;
        if (purchase.orderId.isEmpty()) return false;
        return purchase.orderId.toLowerCase().contains("gpa");
    }
}
