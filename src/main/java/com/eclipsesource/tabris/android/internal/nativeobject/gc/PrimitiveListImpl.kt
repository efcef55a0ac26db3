package com.eclipsesource.tabris.android.internal.nativeobject.gc

/**
 * A PrimitiveList over a plain list, e.g. the arrays and the operation count of a draw call.
 */
class PrimitiveListImpl(private val list: List<Any?>) : PrimitiveList {

  override fun get(index: Int): Any? = list[index]

  @Suppress("UNCHECKED_CAST")
  override fun getAsList(index: Int): PrimitiveList = PrimitiveListImpl(list[index] as List<Any?>)

  /**
   * Any Number is accepted and converted, so integer and floating-point values both work.
   */
  override fun getAsDouble(index: Int): Double = (list[index] as Number).toDouble()

  override fun getAsFloat(index: Int): Float = (list[index] as Number).toFloat()

  override fun getAsBoolean(index: Int): Boolean = list[index] as Boolean

  override fun getAsString(index: Int): String = list[index] as String

  override fun getAsInteger(index: Int): Int = (list[index] as Number).toInt()

  override fun toList(): List<*> = list

  override fun size(): Int = list.size
}
