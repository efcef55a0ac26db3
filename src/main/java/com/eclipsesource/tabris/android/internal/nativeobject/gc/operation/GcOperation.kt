/*
 * Contract for a named canvas operation: its parameter signature characters and an execute method
 * that applies a property tuple to a GC.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

interface GcOperation {

    val name: String

    val parameters: CharArray

    fun execute(gc: GC, properties: PrimitiveList)

}
