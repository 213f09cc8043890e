package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures one String. call() forwards it to _lambda$getNotificationSettingsObservable$3.
 */
final class APIClient$$Lambda$2 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;

    private APIClient$$Lambda$2(APIClient apiClient, String first) {
        this.arg$1 = apiClient;
        this.arg$2 = first;
    }

    private static Func0 get$Lambda(APIClient apiClient, String first) {
        return new APIClient$$Lambda$2(apiClient, first);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, String first) {
        return new APIClient$$Lambda$2(apiClient, first);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // The result is returned unchanged, typed only as Object.
        return this.arg$1._lambda$getNotificationSettingsObservable$3(this.arg$2);
    }
}
