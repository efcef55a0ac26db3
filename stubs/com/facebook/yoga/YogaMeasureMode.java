// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaMeasureMode {
  UNDEFINED(YGMeasureModeUndefined),
  EXACTLY(YGMeasureModeExactly),
  AT_MOST(YGMeasureModeAtMost);

  final int value;

  YogaMeasureMode(int value) {
    this.value = value;
  }

  static YogaMeasureMode from(int value) {
    for (YogaMeasureMode entry : values()) {
      if (entry.value == value) {
        return entry;
      }
    }
    // An unknown value gives null here, where Yoga's fromInt throws.
    return null;
  }
}
