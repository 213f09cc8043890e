package com.brameno.android.api.stack;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func0;

/**
 * Each call reruns _lambda$getSaveNameEmailObservable$7 with the name and email captured at
 * construction; nothing runs before that.
 */
final class APIClient$$Lambda$4 implements Func0 {
  private final APIClient client;
  private final String name;
  private final String email;

  private APIClient$$Lambda$4(APIClient client, String name, String email) {
    this.client = client;
    this.name = name;
    this.email = email;
  }

  @LambdaForm$Hidden
  @Override public Object call() {
    return client._lambda$getSaveNameEmailObservable$7(name, email);
  }

  private static Func0 get(APIClient client, String name, String email) {
    return new APIClient$$Lambda$4(client, name, email);
  }

  public static Func0 lambdaFactory$(APIClient client, String name, String email) {
    return new APIClient$$Lambda$4(client, name, email);
  }
}
