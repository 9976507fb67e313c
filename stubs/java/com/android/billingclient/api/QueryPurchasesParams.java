// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not available here. Only the members
// the app calls. There is no store behind it: a connection always succeeds and the query for purchases always answers
// an empty list, so nothing is ever paid through it.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
