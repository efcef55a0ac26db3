/*
 * Exposes FileSystem.getExternalFileDirs() as the string property "externalFileDirs"; the getter
 * reads it on every call.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.StringProperty

object ExternalFileDirsProperty: StringProperty<FileSystem>(
  "externalFileDirs",
  getter = { it.getExternalFileDirs() }
)
