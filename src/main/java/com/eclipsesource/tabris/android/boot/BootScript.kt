/*
 * One loaded boot script: the URL it came from and its text.
 */
package com.eclipsesource.tabris.android.boot

data class BootScript(val fileUri: String, val content: String)
