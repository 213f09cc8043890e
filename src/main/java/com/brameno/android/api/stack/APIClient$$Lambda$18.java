package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures three Strings. call() hands them, in capture order, to
 * _lambda$getChangeAvatarObservable$35.
 */
final class APIClient$$Lambda$18 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;
    private final String arg$3;
    private final String arg$4;

    private APIClient$$Lambda$18(APIClient apiClient, String first, String second, String third) {
        this.arg$1 = apiClient;
        this.arg$2 = first;
        this.arg$3 = second;
        this.arg$4 = third;
    }

    private static Func0 get$Lambda(APIClient apiClient, String first, String second, String third) {
        return new APIClient$$Lambda$18(apiClient, first, second, third);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, String first, String second, String third) {
        return new APIClient$$Lambda$18(apiClient, first, second, third);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // All three have the same type, so a misordered capture is not caught by the type checker.
        return this.arg$1._lambda$getChangeAvatarObservable$35(this.arg$2, this.arg$3, this.arg$4);
    }
}
