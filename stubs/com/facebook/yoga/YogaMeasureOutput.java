// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

public class YogaMeasureOutput {

  /** Packs width into the high and height into the low 32 bits. */
  public static long make(int width, int height) {
    // Packs raw ints, unlike Yoga, which packs float bits.
    return ((long) width << 32) | (height & 0xFFFFFFFFL);
  }

  static int getWidth(long output) {
    return (int) (output >> 32);
  }

  static int getHeight(long output) {
    return (int) output;
  }
}
