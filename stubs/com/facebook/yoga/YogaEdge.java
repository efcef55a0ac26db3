// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

public enum YogaEdge {
  LEFT(YGEdgeLeft),
  TOP(YGEdgeTop),
  RIGHT(YGEdgeRight),
  BOTTOM(YGEdgeBottom);

  final int value;

  YogaEdge(int value) {
    this.value = value;
  }
}
