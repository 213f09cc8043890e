package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures two Strings. call() hands them, in capture order, to _lambda$getSleepObservable$41.
 */
final class APIClient$$Lambda$21 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;
    private final String arg$3;

    private APIClient$$Lambda$21(APIClient apiClient, String first, String second) {
        this.arg$1 = apiClient;
        this.arg$2 = first;
        this.arg$3 = second;
    }

    private static Func0 get$Lambda(APIClient apiClient, String first, String second) {
        return new APIClient$$Lambda$21(apiClient, first, second);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, String first, String second) {
        return new APIClient$$Lambda$21(apiClient, first, second);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // Each call() runs the target again with the same captured values.
        return this.arg$1._lambda$getSleepObservable$41(this.arg$2, this.arg$3);
    }
}
