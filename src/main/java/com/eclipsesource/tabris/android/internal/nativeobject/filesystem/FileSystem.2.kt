package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

/**
 * These codes use the POSIX errno names for not a directory, is a directory and no such entry.
 */
private const val ERROR_NOT_A_DIRECTORY = "ENOTDIR"
private const val ERROR_IS_A_DIRECTORY = "EISDIR"
private const val ERROR_FILE_NOT_FOUND = "ENOENT"
