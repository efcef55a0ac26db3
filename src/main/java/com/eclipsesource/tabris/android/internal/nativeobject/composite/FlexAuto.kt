/*
 * A single shared FlexValue object with no state of its own.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

object FlexAuto : FlexValue()
