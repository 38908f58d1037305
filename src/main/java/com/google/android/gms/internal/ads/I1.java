package com.google.android.gms.internal.ads;

import java.io.IOException;

final class I1 implements o0_2 {

  private final R0_2 a;
  private final int b;
  private final M0_2 c;

  // Scans forward for the next valid frame header
  private long b(E0_2 input) throws IOException {
    // Stops 6 bytes before the end; a mismatch resets the peek, rewinds to currentPosition and
    // advances one byte.
    while (input.b() < input.i() - 6) {
      long currentPosition = input.b();
      byte[] headerData = new byte[2];
      ((t0_2) input).E(headerData, 0, 2, false);
      int syncCandidate = ((headerData[0] & 0xFF) << 8) | (headerData[1] & 0xFF);
      if (syncCandidate != b) {
        input.k();
        long distanceToNextInit = currentPosition - input.e();
        ((t0_2) input).f((int) distanceToNextInit, false);
      } else {
        // A 2-byte match gets 14 more bytes, 16 in all, before N0_2.c checks them.
        Xb0 initData = new Xb0(16);
        System.arraycopy(headerData, 0, initData.m(), 0, 2);
        initData.j(H0_2.a(input, initData.m(), 2, 14));
        input.k();
        long distanceToNextInit = currentPosition - input.e();
        ((t0_2) input).f((int) distanceToNextInit, false);
        if (N0_2.c(initData, a, b, c)) {
          break;
        }
      }
      ((t0_2) input).f(1, false);
    }
    if (input.b() < input.i() - 6) {
      return c.a;
    } else {
      long remainingBytes = input.i() - input.b();
      ((t0_2) input).f((int) remainingBytes, false);
      return this.a.j;
    }
  }

  @Override
  public n0_2 a(E0_2 input, long targetPosition) throws IOException {
    int startPosition = a.c;
    long pendingPosition = input.e();
    long timeUs1 = b(input);
    long endPosition1 = input.b();
    // The scans are at least 6 bytes apart: an a.c of 4 still gives 6.
    int searchDistance = Math.max(6, startPosition);
    ((t0_2) input).f(searchDistance, false);
    long timeUs2 = b(input);
    long endPosition2 = input.b();
    // A target between both results returns endPosition1; past both, the second pair; otherwise
    // timeUs1 with the starting position.
    if (timeUs1 <= targetPosition && timeUs2 > targetPosition) {
      return n0_2.e(endPosition1);
    } else if (timeUs2 <= targetPosition) {
      return n0_2.f(timeUs2, endPosition2);
    } else {
      return n0_2.d(timeUs1, pendingPosition);
    }
  }

  @Override
  public void c() {
  }

  I1(R0_2 frameInfo, int syncWord, H1 source) {
    this.a = frameInfo;
    this.b = syncWord;
    c = new M0_2();
  }

}
