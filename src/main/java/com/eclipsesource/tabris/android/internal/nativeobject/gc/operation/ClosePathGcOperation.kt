/*
 * Closes the GC's current subpath with a line back to its start point, ignoring the tuple's
 * contents and its length.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class ClosePathGcOperation : AbstractGcOperation("closePath", charArrayOf('?')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        gc.path.close()
    }

}
