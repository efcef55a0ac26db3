/*
 * Holds what a share request carries and derives the intent's text and MIME type from it. Text and
 * URL are joined into one string. The MIME type depends on whether text, files or both are
 * present, and file types are merged down to their common parts.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

internal data class ShareData(
    val title: String? = null,
    val text: String? = null,
    val url: String? = null,
    val files: List<ShareFile>? = null
) {

    val combinedText = listOfNotNull(text, url).joinToString(" ").let { if (it.isNotEmpty()) it else null }

    val mimeType = when {
        combinedText != null && (files == null || files.isEmpty()) -> "text/plain"
        (files != null && files.isNotEmpty()) && combinedText == null -> createFilesMimeType()
        else -> "*/*"
    }

    /**
     * Null or empty file types are skipped. If every file lacks a type, the result is null.
     */
    private fun createFilesMimeType() = files?.map { it.mimeType }?.reduce { acc, next ->
        when {
            acc.isNullOrEmpty() -> next
            next.isNullOrEmpty() -> acc
            else -> mergeMimeTypes(acc, next)
        }
    }

    private fun mergeMimeTypes(first: String, second: String): String {
        val (firstTop, firstSub) = first.split("/")
        val (secondTop, secondSub) = second.split("/")
        val top = if (firstTop != secondTop) "*" else firstTop
        val sub = if (firstSub != secondSub) "*" else firstSub
        return "$top/$sub"
    }

}
