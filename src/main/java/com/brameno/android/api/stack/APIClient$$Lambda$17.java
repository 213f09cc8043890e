package com.brameno.android.api.stack;

import com.brameno.android.enums.SSIDOption;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Captures a String, an SSIDOption and another String. Their order must match the parameters of
 * _lambda$getChangeSSIDObservable$33.
 */
final class APIClient$$Lambda$17 implements Func0 {
    private final APIClient arg$1;
    private final String arg$2;
    private final SSIDOption arg$3;
    private final String arg$4;

    private APIClient$$Lambda$17(APIClient apiClient, String first, SSIDOption ssidOption, String second) {
        this.arg$1 = apiClient;
        this.arg$2 = first;
        this.arg$3 = ssidOption;
        this.arg$4 = second;
    }

    private static Func0 get$Lambda(APIClient apiClient, String first, SSIDOption ssidOption, String second) {
        return new APIClient$$Lambda$17(apiClient, first, ssidOption, second);
    }

    public static Func0 lambdaFactory$(APIClient apiClient, String first, SSIDOption ssidOption, String second) {
        return new APIClient$$Lambda$17(apiClient, first, ssidOption, second);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // The two Strings share a type, so swapping them would still compile and would be passed
        // silently.
        return this.arg$1._lambda$getChangeSSIDObservable$33(this.arg$2, this.arg$3, this.arg$4);
    }
}
