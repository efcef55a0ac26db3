/*
 * Drops a leading byte order mark, if present, and otherwise returns the string unchanged.
 */
package com.eclipsesource.tabris.android.internal.ktx

internal fun String.stripUtfBom() = if (this.startsWith("\uFEFF")) this.substring(1) else this
