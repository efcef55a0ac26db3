// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

public interface YogaMeasureFunction {
  /** Returns the measured size packed by YogaMeasureOutput.make. */
  long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
      YogaMeasureMode heightMode);
}
