package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Color

/**
 * Turns an `[r, g, b]` or `[r, g, b, a]` tuple of 0..255 values into an ARGB color; alpha defaults
 * to 255.
 */
fun List<Int>.colorTupleToInt(): Int {
  require(size in 3..4) { "Color tuple must have length 3 or 4 but is $this" }
  // For example, [255, 0, 0] gives opaque red, 0xFFFF0000.
  return Color.argb(getOrElse(3) { 255 }, this[0], this[1], this[2])
}
