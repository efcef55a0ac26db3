// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaJustify {
  FLEX_START(YGJustifyFlexStart),
  FLEX_END(YGJustifyFlexEnd),
  CENTER(YGJustifyCenter),
  SPACE_AROUND(YGJustifySpaceAround),
  SPACE_BETWEEN(YGJustifySpaceBetween),
  SPACE_EVENLY(YGJustifySpaceEvenly);

  final int value;

  YogaJustify(int value) {
    this.value = value;
  }

  static YogaJustify from(int value) {
    for (YogaJustify entry : values()) {
      if (entry.value == value) {
        return entry;
      }
    }
    // Unknown values give null here; Yoga's fromInt throws instead.
    return null;
  }
}
