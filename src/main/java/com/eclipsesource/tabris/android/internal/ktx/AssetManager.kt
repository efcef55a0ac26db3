/*
 * Checks whether an asset exists by opening and then closing it, accepting either a plain asset
 * path or one prefixed with the android_asset file URI.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.res.AssetManager

import java.io.IOException

private const val androidAssetUri = "file:///android_asset/"

internal fun AssetManager.exists(path: String): Boolean {
  var result = false
  try {
    open(path.removePrefix(androidAssetUri)).close()
    result = true
  } catch (ex: IOException) {
  }
  return result
}
