/*
 * Stores the baseline name on the GC, where single-line stroked text reads it to pick its vertical
 * anchor; unknown names fall back to the alphabetic baseline.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class TextBaselineGcOperation : AbstractGcOperation("textBaseline", charArrayOf('?', 'S')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 2)
        gc.verticalAlignment = properties[1] as String
    }

}
