package com.brameno.android.api.stack;

import com.brameno.android.api.models.BillingAddress;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures a BillingAddress and a String. call() forwards both, in that order, to
 * _lambda$getChangeBillingAddressObservable$31.
 */
final class APIClient$$Lambda$16 implements Func0 {
    private final APIClient arg$1;
    private final BillingAddress arg$2;
    private final String arg$3;

    private APIClient$$Lambda$16(APIClient apiClient, BillingAddress billingAddress, String first) {
        this.arg$1 = apiClient;
        this.arg$2 = billingAddress;
        this.arg$3 = first;
    }

    private static Func0 get$Lambda(APIClient apiClient, BillingAddress billingAddress, String first) {
        return new APIClient$$Lambda$16(apiClient, billingAddress, first);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, BillingAddress billingAddress, String first) {
        return new APIClient$$Lambda$16(apiClient, billingAddress, first);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // The fields are final, so every call() sends the values fixed at construction.
        return this.arg$1._lambda$getChangeBillingAddressObservable$31(this.arg$2, this.arg$3);
    }
}
