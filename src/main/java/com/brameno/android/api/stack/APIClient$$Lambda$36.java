package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * The target is static, so no APIClient is captured, only the string.
 */
final class APIClient$$Lambda$36 implements Func1 {
  private final String value;

  private APIClient$$Lambda$36(String value) {
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call(Object jSON) {
    // Items must be JSONObject; anything else throws ClassCastException before _lambda$null$68
    // runs.
    return APIClient._lambda$null$68(value, (JSONObject) jSON);
  }

  private static Func1 get(String value) {
    return new APIClient$$Lambda$36(value);
  }

  public static Func1 lambdaFactory$(String value) {
    return new APIClient$$Lambda$36(value);
  }
}
