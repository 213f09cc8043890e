package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Map;

import rx.functions.Func0;

/**
 * Defers _lambda$getUsageObservable$69 until call; every call passes the same params map and
 * string.
 */
final class APIClient$$Lambda$35 implements Func0 {
  private final APIClient client;
  /**
   * The map is held by reference, so entries changed later are what call passes on.
   */
  private final Map params;
  private final String value;

  private APIClient$$Lambda$35(APIClient client, Map params, String value) {
    this.client = client;
    this.params = params;
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call() {
    return client._lambda$getUsageObservable$69(params, value);
  }

  private static Func0 get(APIClient client, Map params, String value) {
    return new APIClient$$Lambda$35(client, params, value);
  }

  public static Func0 lambdaFactory$(APIClient client, Map params, String value) {
    return new APIClient$$Lambda$35(client, params, value);
  }
}
