/*
 * Holds the four typed value arrays that list views read from, addressed by type code and by store
 * index; views add their own offsets before calling in.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.BOOLEAN
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.DOUBLE
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.INTEGER
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.STRING

class BackingStore(
  private val doubles: DoubleArray,
  private val booleans: BooleanArray,
  private val strings: Array<String>,
  private val ints: IntArray
) {

  /**
   * Boxes the value for the generic get path; a code outside DOUBLE to INTEGER, such as LIST or
   * IGNORE, yields null instead of throwing.
   */
  fun get(type: Int, index: Int): Any? {
    return when (type) {
      DOUBLE -> doubles[index]
      BOOLEAN -> booleans[index]
      STRING -> strings[index]
      INTEGER -> ints[index]
      else -> null
    }
  }

  /**
   * The typed getters do no offsetting of their own and throw ArrayIndexOutOfBoundsException for
   * an index outside the array.
   */
  fun getDouble(index: Int): Double {
    return doubles[index]
  }

  fun getBoolean(index: Int): Boolean {
    return booleans[index]
  }

  fun getString(index: Int): String {
    return strings[index]
  }

  fun getInteger(index: Int): Int {
    return ints[index]
  }
}
