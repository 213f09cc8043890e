package com.brameno.android.api.stack;

import com.brameno.android.api.models.Device;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures a Device and a String. Nothing reaches APIClient until call() forwards them to
 * _lambda$getChangePrivateModeObservable$21.
 */
final class APIClient$$Lambda$11 implements Func0 {
    private final APIClient arg$1;
    private final Device arg$2;
    private final String arg$3;

    private APIClient$$Lambda$11(APIClient apiClient, Device device, String first) {
        this.arg$1 = apiClient;
        this.arg$2 = device;
        this.arg$3 = first;
    }

    private static Func0 get$Lambda(APIClient apiClient, Device device, String first) {
        return new APIClient$$Lambda$11(apiClient, device, first);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, Device device, String first) {
        return new APIClient$$Lambda$11(apiClient, device, first);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // Each call() runs the target again with the same captured values.
        return this.arg$1._lambda$getChangePrivateModeObservable$21(this.arg$2, this.arg$3);
    }
}
