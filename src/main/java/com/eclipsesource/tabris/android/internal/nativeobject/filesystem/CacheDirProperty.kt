package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.StringProperty

/**
 * Exposes the FileSystem's cacheDir under the name "cacheDir"; the getter reads it from the
 * FileSystem each time.
 */
object CacheDirProperty: StringProperty<FileSystem>(
  "cacheDir",
  getter = { it.getCacheDir() }
)
