/*
 * Defines the string property filesDir, whose value comes from calling getFilesDir on the owning
 * FileSystem.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.StringProperty

internal object FilesDirProperty : StringProperty<FileSystem>("filesDir", getter = { it.getFilesDir() })
