/*
 * Declares a list view over typed primitive arrays, with factories for its three parts: an Index
 * parsed from a type signature, a BackingStore holding the arrays, and a top-level list that
 * starts at list number 0. Callers build the index and store first, then call createView before
 * reading, so the list knows which shape and which part of the store to read.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

interface ArrayBackedPrimitiveList : PrimitiveList {

  object IndexFactory {
    fun createIndex(parameters: CharArray): Index {
      return ArrayBackedPrimitiveListImpl.createIndex(parameters)
    }
  }

  object BackingStoreFactory {
    fun create(doubles: DoubleArray, booleans: BooleanArray, strings: Array<String>, ints: IntArray): BackingStore {
      return BackingStore(doubles, booleans, strings, ints)
    }
  }

  object PrimitiveListFactory {
    fun create(store: BackingStore): ArrayBackedPrimitiveListImpl {
      return ArrayBackedPrimitiveListImpl(0, store)
    }
  }

  /**
   * Type codes; DOUBLE to INTEGER also index the four offset slots of a view and select the arrays
   * in BackingStore, so their values 0 to 3 must stay as they are.
   */
  companion object {
    const val DOUBLE = 0
    const val BOOLEAN = 1
    const val STRING = 2
    const val INTEGER = 3
    const val LIST = 4
    const val IGNORE = 5
  }

  /**
   * Points the list at lookup; a non-null previousView moves the read offsets past the values
   * previousView covered.
   */
  fun createView(lookup: Index, previousView: ArrayBackedPrimitiveList?): ArrayBackedPrimitiveList


}
