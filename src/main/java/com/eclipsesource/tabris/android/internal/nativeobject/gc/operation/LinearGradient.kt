package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

/**
 * Holds a gradient's color list and its start and end coordinates, and the methods below change
 * them in place.
 */
internal data class LinearGradient(val colors: MutableList<Int> = mutableListOf(), var x0: Float = 0f, var y0: Float = 0f, var x1: Float = 0f, var y1: Float = 0f) {
  fun setCoords(x0: Float, y0: Float, x1: Float, y1: Float) {
    this.x0 = x0
    this.y0 = y0
    this.x1 = x1
    this.y1 = y1
  }

  /**
   * Inserts at the given index and shifts later colors right; an index larger than the list size
   * throws IndexOutOfBoundsException.
   */
  fun addColor(index: Int, color: Int) {
    colors.add(index, color)
  }

}
