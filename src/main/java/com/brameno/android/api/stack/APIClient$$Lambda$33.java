package com.brameno.android.api.stack;

import com.brameno.android.api.models.Order;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Defers _lambda$getCreateOrderObservable$65 until call; each call reuses the same order and
 * string.
 */
final class APIClient$$Lambda$33 implements Func0 {
  private final APIClient client;
  /**
   * The Order reference is kept, not copied, so changes before call are passed on.
   */
  private final Order order;
  private final String value;

  private APIClient$$Lambda$33(APIClient client, Order order, String value) {
    this.client = client;
    this.order = order;
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call() {
    return client._lambda$getCreateOrderObservable$65(order, value);
  }

  private static Func0 get(APIClient client, Order order, String value) {
    return new APIClient$$Lambda$33(client, order, value);
  }

  public static Func0 lambdaFactory$(APIClient client, Order order, String value) {
    return new APIClient$$Lambda$33(client, order, value);
  }
}
