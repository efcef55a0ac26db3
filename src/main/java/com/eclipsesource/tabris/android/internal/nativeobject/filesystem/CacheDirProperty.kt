package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.StringProperty

/**
 * Exposes the FileSystem's cacheDir under the name "cacheDir"; the lambda reads it with the
 * FileSystem as receiver.
 */
object CacheDirProperty: StringProperty<FileSystem>(
  "cacheDir",
  { cacheDir }
)
