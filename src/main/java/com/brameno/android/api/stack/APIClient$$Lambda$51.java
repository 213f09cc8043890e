package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

/**
 * The target _lambda$null$38 is static, so only the string is held.
 */
final class APIClient$$Lambda$51 implements Func1 {
  private final String value;

  private APIClient$$Lambda$51(String value) {
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call(Object response) {
    // Items must be String; others throw ClassCastException, null passes.
    return APIClient._lambda$null$38(value, (String) response);
  }

  private static Func1 get(String value) {
    return new APIClient$$Lambda$51(value);
  }

  public static Func1 lambdaFactory$(String value) {
    return new APIClient$$Lambda$51(value);
  }
}
