package com.google.android.gms.internal.ads;

public final class Il implements Of0 {
  public final String a;
  public final tj b;

  @Override
  public final Object a(Object obj) {
    pl target = (pl) obj;
    target.S(a, b);
    return target;
  }

  public Il(String eventName, tj listener) {
    this.a = eventName;
    this.b = listener;
  }
}
