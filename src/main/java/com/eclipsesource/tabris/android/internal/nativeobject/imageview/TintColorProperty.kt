/*
 * Applies the tintColor array as a single-color image tint list; null clears the tint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import android.content.res.ColorStateList
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array

internal object TintColorProperty : V8ArrayProperty<TabrisImageView>("tintColor", { view, value: V8Array? ->
  view.imageTintList = if(value == null) null else ColorStateList.valueOf(value.toColorInt())
})
