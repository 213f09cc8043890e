package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Holds only a String, because _lambda$null$8 is static; call() casts each item to JSONObject and
 * passes both along.
 */
final class APIClient$$Lambda$66 implements Func1 {
    private final String arg$1;

    private APIClient$$Lambda$66(String str) {
        this.arg$1 = str;
    }

    private static Func1 get$Lambda(String str) {
        return new APIClient$$Lambda$66(str);
    }

    public static Func1 lambdaFactory$(String str) {
        return new APIClient$$Lambda$66(str);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return APIClient._lambda$null$8(this.arg$1, (JSONObject) obj);
    }
}
