package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class o00 implements P20 {
  private final Context e;
  final jr a;
  private final ScheduledExecutorService c;
  private final sk0 d;
  A0.b_2 b;

  @Override
  public final int a() {
    return 11;
  }

  @Override
  public final b1.a_2 c() {
    if (!(Boolean) m0.w_2.c().a(Pf.C2)
        || (Boolean) m0.w_2.c().a(Pf.H2)) {
      return hk0.h(new p00(null, -1));
    }

    if (!(Boolean) m0.w_2.c().a(Pf.D2)) {
      return hk0.m(Ce0.a(b.a(), null), l00.a, Nr.f);
    }

    Z0.i_2 cachedInfo;
    // With G2 set, the constructor leaves b unassigned, so A80 supplies the info.
    if ((Boolean) m0.w_2.c().a(Pf.G2)) {
      cachedInfo = A80.a(e);
    } else {
      cachedInfo = b.a();
    }

    // Missing info gives the same p00(null, -1) result as the disabled path.
    if (cachedInfo == null) {
      return hk0.h(new p00(null, -1));
    }

    b1.a_2 aFuture =
        hk0.n(Ce0.a(cachedInfo, null), m00.a,
            Nr.f);
    // The optional timeout uses F2 in milliseconds and is scheduled on c.
    if ((Boolean) m0.w_2.c().a(Pf.E2)) {
      aFuture = hk0.o(aFuture,
          (Long) m0.w_2.c().a(Pf.F2),
          TimeUnit.MILLISECONDS,
          c);
    }
    // Any Exception in the chain is handed to n00 on d.
    return hk0.e(aFuture, Exception.class,
        new n00(this), d);
  }

  o00(Context context, jr requestInfo,
      ScheduledExecutorService scheduler, sk0 executor) {
    if (!(Boolean) m0.w_2.c().a(Pf.G2)) {
      b = A0.a_2.a(context);
    }

    this.e = context;
    this.a = requestInfo;
    this.c = scheduler;
    this.d = executor;
  }

}
