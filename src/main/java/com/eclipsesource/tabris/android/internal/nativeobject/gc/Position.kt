package com.eclipsesource.tabris.android.internal.nativeobject.gc

/**
 * Where a list element is stored: the type array (an ArrayBackedPrimitiveList type constant) and
 * the index in it, or for a nested list its list number.
 */
class Position {
  /**
   * This holds one of the type constants and is 0 until it is set.
   */
  var dataType: Int = 0
  var arrayIndex: Int = 0
}
