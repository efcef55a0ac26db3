/*
 * Percentage variant of FlexValue, holding the raw percent number.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

data class FlexPercent(val value: Float) : FlexValue()
