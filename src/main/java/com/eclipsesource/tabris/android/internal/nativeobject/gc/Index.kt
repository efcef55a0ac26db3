/*
 * Declares per-type counts, list sizes and a lookup from a list number and index to a Position.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

interface Index {

    fun countDoubles(): Int
    fun countStrings(): Int
    fun countIntegers(): Int
    fun countBooleans(): Int
    fun size(listNumber: Int): Int
    fun lookupPosition(listNumber: Int, index: Int): Position
}
