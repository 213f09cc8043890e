package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Binds the captured string to client._lambda$null$36 for every item it receives.
 */
final class APIClient$$Lambda$52 implements Func1 {
  private final APIClient client;
  private final String value;

  private APIClient$$Lambda$52(APIClient client, String value) {
    this.client = client;
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call(Object jSON) {
    // A non-JSONObject item throws ClassCastException here; a null item passes the cast.
    return client._lambda$null$36(value, (JSONObject) jSON);
  }

  private static Func1 get(APIClient client, String value) {
    return new APIClient$$Lambda$52(client, value);
  }

  public static Func1 lambdaFactory$(APIClient client, String value) {
    return new APIClient$$Lambda$52(client, value);
  }
}
