/*
 * Reads typed values out of a BackingStore through a list view whose shape comes from a type
 * signature such as "DD[SI]B". IndexLookupImpl parses the signature once into one Position table
 * per list. Each Position names a value type and an index within that type's array, and those
 * indices are numbered across all lists in signature order. The list turns a requested index into
 * a Position, then adds a per-type offset, so several records of the same shape can sit one after
 * another in the store, and each createView with a previous view moves the offsets forward. Nested
 * lists are served by one reused sublist object that shares the parent's index and offsets.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.BOOLEAN
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.DOUBLE
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.IGNORE
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.INTEGER
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.LIST
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.Companion.STRING

/**
 * nestingLevel holds the number of the list in the index that this object reads: 0 for the top
 * level, or the list's number for a nested one; get reassigns it on the cached sublist.
 */
class ArrayBackedPrimitiveListImpl(private var nestingLevel: Int, private val data: BackingStore) :
  ArrayBackedPrimitiveList {

  /**
   * A single sublist object is handed out for every nested get and repointed each time, so a
   * reference kept from an earlier get may later read a different nested list.
   */
  private var subList: ArrayBackedPrimitiveListImpl? = null
  /**
   * Set only by createView or by a parent's get; reading before that throws, because the lateinit
   * is still uninitialized.
   */
  private lateinit var viewIndex: Index
  /**
   * Per-type start positions in the store, indexed by the codes DOUBLE to INTEGER (0 to 3).
   */
  private var viewOffsets = intArrayOf(0,0,0,0)

  /**
   * previousView must already have a view of its own, or reading its lateinit index throws;
   * without previousView the offsets restart at zero.
   */
  override fun createView(lookup: Index, previousView: ArrayBackedPrimitiveList?): ArrayBackedPrimitiveList {
    if (previousView != null) {
      if (previousView !is ArrayBackedPrimitiveListImpl) {
        throw IllegalStateException("Previous view must be an instance of ArrayBackedPrimitiveListImpl.")
      }
      // Mutates the array in place, so a sublist holding this same array sees the new offsets;
      // e.g. after a view of "DD[SI]B", the next view starts at doubles 2, booleans 1, strings 1
      // and integers 1.
      viewOffsets[DOUBLE] += previousView.viewIndex.countDoubles()
      viewOffsets[BOOLEAN] += previousView.viewIndex.countBooleans()
      viewOffsets[STRING] += previousView.viewIndex.countStrings()
      viewOffsets[INTEGER] += previousView.viewIndex.countIntegers()
    } else {
      viewOffsets = intArrayOf(0,0,0,0)
    }
    viewIndex = lookup
    // The same object is returned, so the caller's earlier reference now reads the new view.
    return this;
  }

  override fun get(index: Int): Any? {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType == LIST) {
      // The sublist is built once with the shared store and reused for every nested list this
      // object returns.
      val subList = subList ?: ArrayBackedPrimitiveListImpl(position.arrayIndex, data)
      subList.nestingLevel = position.arrayIndex
      subList.viewOffsets = viewOffsets
      subList.viewIndex = viewIndex
      this.subList = subList
      return subList
    } else if (position.dataType == IGNORE) {
      throw IllegalArgumentException("Cannot access unknown value.")
    } else {
      // The lookup index is relative to the view, and adding the per-type offset gives the store
      // index; e.g. the second double of a second "DD[SI]B" record is 1 + 2 = 3.
      return data.get(position.dataType, position.arrayIndex + viewOffsets[position.dataType])
    }
  }

  /**
   * component1 to component6 read indices 1 to 6, not 0 to 5, so destructuring skips element 0;
   * each entry must be a double and is narrowed to Float.
   */
  override fun component1(): Float {
    return getAsFloat(1)
  }

  override fun component2(): Float {
    return getAsFloat(2)
  }

  override fun component3(): Float {
    return getAsFloat(3)
  }

  override fun component4(): Float {
    return getAsFloat(4)
  }

  override fun component5(): Float {
    return getAsFloat(5)
  }

  override fun component6(): Float {
    return getAsFloat(6)
  }

  override fun getAsList(index: Int): PrimitiveList {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != LIST) {
      throw IllegalArgumentException("Index $index is not a List.")
    }
    // The type check comes before get, so a non-list fails with this message rather than with a
    // ClassCastException.
    return get(index) as PrimitiveList
  }

  override fun getAsDouble(index: Int): Double {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != DOUBLE) {
      throw IllegalArgumentException("Index $index is not a double.")
    }
    return data.getDouble(position.arrayIndex + viewOffsets[DOUBLE])
  }

  override fun getAsFloat(index: Int): Float {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != DOUBLE) {
      throw IllegalArgumentException("Index $index is not a double.")
    }
    return data.getDouble(position.arrayIndex + viewOffsets[DOUBLE]).toFloat()
  }

  override fun getAsBoolean(index: Int): Boolean {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != BOOLEAN) {
      throw IllegalArgumentException("Index $index is not a boolean.")
    }
    return data.getBoolean(position.arrayIndex + viewOffsets[BOOLEAN])
  }

  override fun getAsString(index: Int): String {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != STRING) {
      throw IllegalArgumentException("Index $index is not a string.")
    }
    return data.getString(position.arrayIndex + viewOffsets[STRING])
  }

  override fun getAsInteger(index: Int): Int {
    val position = viewIndex.lookupPosition(nestingLevel, index)
    if (position.dataType != INTEGER) {
      throw IllegalArgumentException("Index $index is not an integer.")
    }
    return data.getInteger(position.arrayIndex + viewOffsets[INTEGER])
  }

  override fun toList(): List<*> {
    // Nested lists are copied into plain lists at once, so the reused sublist is read before it
    // can be repointed; for size 0 the range 0..-1 is empty, and the result is an empty list.
    return (0..(size() - 1)).map { get(it).let { if (it is PrimitiveList) it.toList() else it } }
  }

  override fun size(): Int {
    // Counts only the entries of this list number; a nested list counts as one entry.
    return viewIndex.size(nestingLevel)
  }

  companion object {
    fun createIndex(parameters: CharArray): Index {
      return IndexLookupImpl(parameters)
    }
  }

  private class IndexLookupImpl(parameters: CharArray) : Index {

    /**
     * lookup[n] holds the positions of list n in order, and size[n] caches their count.
     */
    private val lookup: Array<Array<Position?>?>
    private val size: IntArray
    var doubleCount: Int
    var booleanCount: Int
    var stringCount: Int
    var intCount: Int
    /**
     * The offset fields are running counters used only while parsing.
     */
    var doubleOffset: Int
    var booleanOffset: Int
    var stringOffset: Int
    var integerOffset: Int
    var listOffset: Int

    init {
      doubleCount = 0
      booleanCount = 0
      stringCount = 0
      intCount = 0
      doubleOffset = 0
      booleanOffset = 0
      stringOffset = 0
      integerOffset = 0
      listOffset = 0
      lookup = initialize(parameters)
      size = computeSize(lookup)
    }

    override fun lookupPosition(listNumber: Int, index: Int): Position {
      return lookup[listNumber]?.get(index) ?: Position()
    }

    override fun size(listNumber: Int): Int {
      // An unknown list number throws ArrayIndexOutOfBoundsException.
      return size[listNumber]
    }

    override fun countDoubles(): Int {
      return doubleCount
    }

    override fun countBooleans(): Int {
      return booleanCount
    }

    override fun countStrings(): Int {
      return stringCount
    }

    override fun countIntegers(): Int {
      return intCount
    }

    private fun computeSize(lookup: Array<Array<Position?>?>): IntArray {
      // A list with no table counts as size 0.
      return lookup.map { it?.size ?: 0 }.toIntArray()
    }

    private fun initialize(parameters: CharArray): Array<Array<Position?>?> {
      // One slot for the top-level list plus one per '[', so list numbers run from 0 up to the
      // number of '[' characters.
      val result = arrayOfNulls<Array<Position?>>(countLists(parameters))

      // Parsing starts list 0 at the first character; the length it returns is not needed here.
      populate(result, 0, 0, parameters)

      // Counting runs over the raw characters, so the totals include values at all nesting levels,
      // which is what createView adds to skip a whole record.
      for (type in parameters) {
        if (type == 'D') {
          doubleCount++
        } else if (type == 'B') {
          booleanCount++
        } else if (type == 'S') {
          stringCount++
        } else if (type == 'I') {
          intCount++
        }
      }

      return result
    }

    // Fills result[i] with the positions from start on; '[' recurses into a nested list,
    // ']' ends the current one. Returns the number of characters consumed.
    private fun populate(
      result: Array<Array<Position?>?>,
      i: Int,
      start: Int,
      parameters: CharArray
    ): Int {
      // For "DD[SI]B", list 0 becomes double 0, double 1, LIST 1 and boolean 0, and list 1 becomes
      // string 0 and integer 0, because the store counters are shared across lists.
      val list = mutableListOf<Position?>()
      var current = start
      while (current < parameters.size) {
        val position = Position()
        if (parameters[current] == 'D') {
          position.dataType = DOUBLE
          position.arrayIndex = doubleOffset++
        } else if (parameters[current] == 'B') {
          position.dataType = BOOLEAN
          position.arrayIndex = booleanOffset++
        } else if (parameters[current] == 'S') {
          position.dataType = STRING
          position.arrayIndex = stringOffset++
        } else if (parameters[current] == 'I') {
          position.dataType = INTEGER
          position.arrayIndex = integerOffset++
        } else if (parameters[current] == '[') {
          // Skips past the characters the nested call consumed, including its ']'. listOffset counts
          // the lists of all levels, so the nested list gets the next free number.
          val listNumber = ++listOffset
          // e.g. for "SI]" the nested call returns 3.
          current += populate(result, listNumber, current + 1, parameters)
          position.dataType = LIST
          position.arrayIndex = listNumber
        } else if (parameters[current] == ']') {
          result[i] = list.toTypedArray()
          return current - start + 1
        } else if (parameters[current] == '?') {
          position.dataType = IGNORE
          // IGNORE positions take no store slot, so they do not shift later indices.
          position.arrayIndex = 0
        }
        list.add(position)
        ++current
      }
      result[i] = list.toTypedArray()
      // Reached when the input ends without a closing ']', which is how the top-level list ends.
      return parameters.size
    }

    private fun countLists(parameters: CharArray): Int {
      return 1 + parameters.filter { it.equals('[') }.count()
    }
  }
}
