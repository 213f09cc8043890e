package com.brameno.android.api.stack;

import com.brameno.android.api.models.PasswordMessage;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Defers _lambda$getUpdatePasswordObservable$9 until call; each call reuses the same message and
 * string.
 */
final class APIClient$$Lambda$5 implements Func0 {
  private final APIClient client;
  /**
   * The PasswordMessage reference is kept, not copied, so changes made before call are what call
   * passes on.
   */
  private final PasswordMessage message;
  private final String value;

  private APIClient$$Lambda$5(APIClient client, PasswordMessage message, String value) {
    this.client = client;
    this.message = message;
    this.value = value;
  }

  @LambdaForm$Hidden
  @Override public Object call() {
    return client._lambda$getUpdatePasswordObservable$9(message, value);
  }

  private static Func0 get(APIClient client, PasswordMessage message, String value) {
    return new APIClient$$Lambda$5(client, message, value);
  }

  public static Func0 lambdaFactory$(APIClient client, PasswordMessage message, String value) {
    return new APIClient$$Lambda$5(client, message, value);
  }
}
