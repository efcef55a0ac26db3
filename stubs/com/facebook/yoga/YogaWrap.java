// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaWrap {
  NO_WRAP(YGWrapNoWrap),
  WRAP(YGWrapWrap),
  WRAP_REVERSE(YGWrapReverse);

  final int value;

  YogaWrap(int value) {
    this.value = value;
  }

  static YogaWrap from(int value) {
    for (YogaWrap entry : values()) {
      if (entry.value == value) {
        return entry;
      }
    }
    // An unknown value gives null here, where Yoga's fromInt throws.
    return null;
  }
}
