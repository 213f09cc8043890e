package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Func0 holding an APIClient and a String; nothing runs until call(), which invokes
 * _lambda$getStoreSubscriptionProductsObservable$17 with that String.
 */
final class APIClient$$Lambda$9 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;

    private APIClient$$Lambda$9(APIClient client, String str) {
        this.arg$1 = client;
        this.arg$2 = str;
    }

    private static Func0 get$Lambda(APIClient client, String str) {
        return new APIClient$$Lambda$9(client, str);
    }

    public static Func0 lambdaFactory$(APIClient client, String str) {
        return new APIClient$$Lambda$9(client, str);
    }

    @LambdaForm$Hidden
    public Object call() {
        return this.arg$1._lambda$getStoreSubscriptionProductsObservable$17(this.arg$2);
    }
}
