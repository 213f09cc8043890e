package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Func1 holding an APIClient and a String; call() casts each item to JSONObject and passes it,
 * after that String, to _lambda$null$4.
 */
final class APIClient$$Lambda$68 implements Func1 {
    private final APIClient arg$1;
    private final String arg$2;

    private APIClient$$Lambda$68(APIClient client, String str) {
        this.arg$1 = client;
        this.arg$2 = str;
    }

    private static Func1 get$Lambda(APIClient client, String str) {
        return new APIClient$$Lambda$68(client, str);
    }

    public static Func1 lambdaFactory$(APIClient client, String str) {
        return new APIClient$$Lambda$68(client, str);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$null$4(this.arg$2, (JSONObject) obj);
    }
}
