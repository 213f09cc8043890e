package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Each call reruns _lambda$getGuestsObservable$63 with the values captured here; nothing runs at
 * construction.
 */
final class APIClient$$Lambda$32 implements Func0 {
  private final APIClient client;
  /**
   * Stored by reference, so later edits to the array's elements reach call.
   */
  private final String[] names;
  private final String value;

  private APIClient$$Lambda$32(APIClient client, String[] names, String value) {
    this.client = client;
    this.names = names;
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call() {
    return client._lambda$getGuestsObservable$63(names, value);
  }

  private static Func0 get(APIClient client, String[] names, String value) {
    return new APIClient$$Lambda$32(client, names, value);
  }

  public static Func0 lambdaFactory$(APIClient client, String[] names, String value) {
    return new APIClient$$Lambda$32(client, names, value);
  }
}
