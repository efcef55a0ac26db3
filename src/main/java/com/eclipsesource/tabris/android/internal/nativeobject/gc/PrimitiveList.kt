package com.eclipsesource.tabris.android.internal.nativeobject.gc

/**
 * A list of primitive values and nested lists, read by index and type. Element 0 of an operation's
 * list is its op slot, so component1() to component6() give the elements 1 to 6.
 */
interface PrimitiveList {

  /**
   * The property only delegates, so implementers provide size() alone.
   */
  val size: Int
    get() = size()

  operator fun get(index: Int): Any?

  operator fun component1(): Float = getAsFloat(1)

  operator fun component2(): Float = getAsFloat(2)

  operator fun component3(): Float = getAsFloat(3)

  operator fun component4(): Float = getAsFloat(4)

  operator fun component5(): Float = getAsFloat(5)

  operator fun component6(): Float = getAsFloat(6)

  fun getAsList(index: Int): PrimitiveList

  fun getAsDouble(index: Int): Double

  fun getAsFloat(index: Int): Float

  fun getAsBoolean(index: Int): Boolean

  fun getAsString(index: Int): String

  fun getAsInteger(index: Int): Int

  fun toList(): List<*>

  fun size(): Int
}

/**
 * Every element must be a Number, or the cast throws a ClassCastException.
 */
fun PrimitiveList.toIntegerList(): List<Int> = (0 until size()).map { (get(it) as Number).toInt() }
