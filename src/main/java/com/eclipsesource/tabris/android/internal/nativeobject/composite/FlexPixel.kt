/*
 * Absolute variant of FlexValue, holding a size already in pixels.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

data class FlexPixel(val value: Float) : FlexValue()
