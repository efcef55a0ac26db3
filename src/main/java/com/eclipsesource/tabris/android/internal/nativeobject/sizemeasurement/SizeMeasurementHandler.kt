/*
 * Exposes SizeMeasurement to JS as tabris.SizeMeasurement; measureTexts takes the "configs" array
 * and returns the measured sizes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.sizemeasurement

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Object

class SizeMeasurementHandler(private val scope: Scope) : ObjectHandler<SizeMeasurement> {

  override val type = "tabris.SizeMeasurement"

  override fun create(id: String, properties: V8Object) = SizeMeasurement(scope)

  /**
   * Any other method name returns null.
   */
  override fun call(nativeObject: SizeMeasurement, method: String, properties: V8Object): Any? = when (method) {
    "measureTexts" -> nativeObject.measureTexts(properties.getArray("configs"))
    else -> null
  }
}
