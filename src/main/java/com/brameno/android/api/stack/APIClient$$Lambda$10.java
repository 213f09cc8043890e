package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures two Strings. Each time call() runs, it hands them to _lambda$getDeviceSSIDOptions$19 in
 * the order they were captured.
 */
final class APIClient$$Lambda$10 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;
    private final String arg$3;

    private APIClient$$Lambda$10(APIClient apiClient, String first, String second) {
        this.arg$1 = apiClient;
        this.arg$2 = first;
        this.arg$3 = second;
    }

    private static Func0 get$Lambda(APIClient apiClient, String first, String second) {
        return new APIClient$$Lambda$10(apiClient, first, second);
    }

    /**
     * Swapping the two Strings here swaps them in the target call, with no error.
     */
    public static Func0 lambdaFactory$(APIClient apiClient, String first, String second) {
        return new APIClient$$Lambda$10(apiClient, first, second);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        return this.arg$1._lambda$getDeviceSSIDOptions$19(this.arg$2, this.arg$3);
    }
}
