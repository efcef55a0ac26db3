/*
 * A single file to share: its name, optional MIME type and raw bytes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import com.eclipsesource.v8.V8ArrayBuffer

internal data class ShareFile(
    val fileName: String,
    val mimeType: String?,
    val arrayBuffer: V8ArrayBuffer
)
