// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaFlexDirection {
  COLUMN(YGFlexDirectionColumn),
  COLUMN_REVERSE(YGFlexDirectionColumnReverse),
  ROW(YGFlexDirectionRow),
  ROW_REVERSE(YGFlexDirectionRowReverse);

  final int value;

  YogaFlexDirection(int value) {
    this.value = value;
  }

  static YogaFlexDirection from(int value) {
    for (YogaFlexDirection entry : values()) {
      if (entry.value == value) {
        return entry;
      }
    }
    // Unknown values give null here; Yoga's fromInt throws instead.
    return null;
  }
}
