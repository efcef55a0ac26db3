/*
 * Exposes FileSystem.getExternalCacheDirs() as the string property "externalCacheDirs"; the getter
 * reads it on every call.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.StringProperty

object ExternalCacheDirsProperty: StringProperty<FileSystem>(
  "externalCacheDirs",
  getter = { it.getExternalCacheDirs() }
)
