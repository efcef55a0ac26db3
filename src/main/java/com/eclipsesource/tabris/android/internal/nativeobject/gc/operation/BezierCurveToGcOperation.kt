/*
 * Appends a cubic Bézier segment to the GC's current path from a seven-element tuple of two
 * control points and an end point.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class BezierCurveToGcOperation : AbstractGcOperation("bezierCurveTo", charArrayOf('?', 'D', 'D', 'D', 'D', 'D', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 7)
        val cp1x = properties.component1()
        val cp1y = properties.component2()
        val cp2x = properties.component3()
        val cp2y = properties.component4()
        val x = properties.component5()
        val y = properties.component6()
        // cubicTo begins at the path's last point, so a preceding moveTo or segment decides where
        // the curve starts.
        gc.path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y)
    }

}
