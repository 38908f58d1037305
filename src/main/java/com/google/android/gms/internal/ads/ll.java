package com.google.android.gms.internal.ads;

public final class ll implements Runnable {
  public final ml e;
  public final Ik f;

  public ll(ml owner, Ik handler) {
    this.e = owner;
    this.f = handler;
  }

  @Override
  public final void run() {
    // Registers "/result" through S before calling d on the same handler.
    Ik handler = this.f;
    handler.S("/result", sj.o);
    handler.d();
  }
}
