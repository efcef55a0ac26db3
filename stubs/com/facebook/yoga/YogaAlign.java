// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaAlign {
  AUTO(YGAlignAuto),
  FLEX_START(YGAlignFlexStart),
  FLEX_END(YGAlignFlexEnd),
  CENTER(YGAlignCenter),
  STRETCH(YGAlignStretch),
  BASELINE(YGAlignBaseline),
  SPACE_AROUND(YGAlignSpaceAround),
  SPACE_BETWEEN(YGAlignSpaceBetween);

  final int value;

  YogaAlign(int value) {
    this.value = value;
  }

  static YogaAlign from(int value) {
    for (YogaAlign entry : values()) {
      if (entry.value == value) {
        return entry;
      }
    }
    // Unknown values give null here; Yoga's fromInt throws instead.
    return null;
  }
}
