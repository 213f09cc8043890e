package com.brameno.android.api.stack;

import com.android.volley.RequestQueue;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures a String, a Volley RequestQueue and another String. call() passes all three, in that
 * order, to _lambda$getResetPasswordObservable$59.
 */
final class APIClient$$Lambda$30 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;
    private final RequestQueue arg$3;
    private final String arg$4;

    private APIClient$$Lambda$30(APIClient apiClient, String first, RequestQueue requestQueue, String second) {
        this.arg$1 = apiClient;
        this.arg$2 = first;
        this.arg$3 = requestQueue;
        this.arg$4 = second;
    }

    private static Func0 get$Lambda(APIClient apiClient, String first, RequestQueue requestQueue, String second) {
        return new APIClient$$Lambda$30(apiClient, first, requestQueue, second);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, String first, RequestQueue requestQueue, String second) {
        return new APIClient$$Lambda$30(apiClient, first, requestQueue, second);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // The same RequestQueue instance is reused on every call(), not a new one per call.
        return this.arg$1._lambda$getResetPasswordObservable$59(this.arg$2, this.arg$3, this.arg$4);
    }
}
