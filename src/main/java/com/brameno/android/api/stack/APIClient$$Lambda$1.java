package com.brameno.android.api.stack;

import com.brameno.android.api.models.DeviceToken;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures an APIClient, a DeviceToken and a String. call() passes the last two to
 * _lambda$getCreateDeviceTokenObservable$1.
 */
final class APIClient$$Lambda$1 implements Func0 {
    private final APIClient arg$1;
    private final DeviceToken arg$2;
    private final String arg$3;

    private APIClient$$Lambda$1(APIClient apiClient, DeviceToken deviceToken, String first) {
        this.arg$1 = apiClient;
        this.arg$2 = deviceToken;
        this.arg$3 = first;
    }

    private static Func0 get$Lambda(APIClient apiClient, DeviceToken deviceToken, String first) {
        return new APIClient$$Lambda$1(apiClient, deviceToken, first);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, DeviceToken deviceToken, String first) {
        return new APIClient$$Lambda$1(apiClient, deviceToken, first);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // A null APIClient is accepted at construction and only fails here, with a
        // NullPointerException.
        return this.arg$1._lambda$getCreateDeviceTokenObservable$1(this.arg$2, this.arg$3);
    }
}
