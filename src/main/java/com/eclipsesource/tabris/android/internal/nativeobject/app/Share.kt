/*
 * Shares text, links and files with other apps through the system chooser and reports the outcome
 * to two V8 callbacks. share builds the intent by copying each file into a fresh cache folder and
 * exposing it through a FileProvider URI, then picks a strategy by API level. On 22 and later, the
 * chooser's pending result reports the chosen app, and the chooser's own activity result signals
 * cancel. Below 22, only the result for shareRequestCode is handled, and it goes to onSuccess.
 * Listeners are registered before the chooser starts.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.app.PendingIntent
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.inputStream
import com.eclipsesource.v8.V8Function
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal const val shareRequestCode = 0xFF92
/**
 * The two codes must differ so that a chosen target and the chooser's own result can be told
 * apart.
 */
internal const val cancelRequestCode = shareRequestCode + 1

internal fun share(scope: ActivityScope, data: ShareData, onSuccess: V8Function, onError: V8Function) {
    try {
        val shareIntent = createShareIntent(scope.context, data)
        when (Build.VERSION.SDK_INT >= 22) {
            true -> shareApi22(scope, onSuccess, onError, shareIntent)
            else -> sharePreApi22(scope, onSuccess, shareIntent)
        }
    } catch (e: Exception) {
        // Failures while building the intent, such as a rejected file name or a write error, end
        // up here and reach onError with the exception message.
        onError.callAndClose(scope, e.message)
    }
}

internal fun shareApi22(scope: ActivityScope, onSuccess: V8Function, onError: V8Function, shareIntent: Intent) {
    // The chooser reports the selected target back through this pending result.

    val receiverIntent = Intent()

    // This result is delivered under shareRequestCode only when the user picks a target, carrying
    // that target in its extras.
    val pendingIntent = scope.activity.createPendingResult(
        shareRequestCode,
        receiverIntent,
        PendingIntent.FLAG_CANCEL_CURRENT
    )

    val sender = pendingIntent?.intentSender
    // Register listener for callbacks
    scope.events.addActivityResultListener(object : Events.ActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // The listener removes itself on either code, so it handles only the first of the two
            // results and ignores anything delivered after it.
            if (requestCode == shareRequestCode || requestCode == cancelRequestCode) {
                scope.events.removeActivityResultListener(this)
            }
            when (requestCode) {
                shareRequestCode -> {
                    // Example: a chosen component becomes "packageName/className". A missing extra
                    // yields null, which is still reported as success.
                    val componentName = data?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
                    val component = componentName?.let { "${it.packageName}/${it.className}" }
                    onSuccess.callAndClose(scope, component)
                }
                cancelRequestCode -> onError.callAndClose(scope, "User canceled sharing")
            }
        }
    })
    // The chooser itself runs under cancelRequestCode, so its result leads to the cancel path.
    scope.activity.startActivityForResult(Intent.createChooser(shareIntent, null, sender), cancelRequestCode)
}

internal fun sharePreApi22(scope: ActivityScope, onSuccess: V8Function, shareIntent: Intent) {
    // Register listener for callbacks
    scope.events.addActivityResultListener(object : Events.ActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == shareRequestCode) {
                scope.events.removeActivityResultListener(this)
                // This runs for any resultCode and passes no target.
                onSuccess.callAndClose(scope)
            }
        }
    })
    scope.activity.startActivityForResult(Intent.createChooser(shareIntent, null), shareRequestCode)
}

@Throws(IOException::class)
internal fun createShareIntent(context: Context, data: ShareData): Intent {
    val action = when {
        // Zero or one file uses ACTION_SEND. Two or more, for example three images, use
        // ACTION_SEND_MULTIPLE with an ArrayList stream extra.
        data.files == null || data.files.size <= 1 -> Intent.ACTION_SEND
        else -> Intent.ACTION_SEND_MULTIPLE
    }
    return Intent(action).also {
        it.type = data.mimeType
        data.title?.let { title -> it.putExtra(Intent.EXTRA_TITLE, title) }
        data.combinedText?.let { text -> it.putExtra(Intent.EXTRA_TEXT, text) }
        createUris(context, data)?.also { uris ->
            when {
                uris.size == 1 -> it.putExtra(Intent.EXTRA_STREAM, uris[0])
                uris.size > 1 -> it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            }
        }
    }
}

@Throws(IOException::class)
private fun createUris(context: Context, data: ShareData): List<Uri>? {
    val shareRoot = File(context.cacheDir, "share").also { it.mkdirs() }
    // Each share gets its own temp folder, so equal file names from separate shares do not
    // overwrite each other. The folder is created even when there are no files.
    val shareFolder = createTempDir("share-", "", shareRoot)
    return data.files?.map { shareFile ->
        val file = resolveInFolder(shareFolder, shareFile.fileName)
        FileOutputStream(file).use { shareFile.arrayBuffer.inputStream().copyTo(it) }
        // The authority is the package name plus ".provider" and must match the provider declared
        // for the app.
        FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
    }
}

@Throws(IOException::class)
private fun resolveInFolder(folder: File, fileName: String): File {
    val base = folder.canonicalFile
    // Canonicalizing resolves ".." segments and symlinks before the containment check.
    val file = File(base, fileName).canonicalFile
    // The path must lie strictly below the folder. A name such as "../x", or one that resolves to
    // the folder itself, throws here.
    if (!file.path.startsWith(base.path + File.separator)) {
        throw IOException("Invalid file name: $fileName")
    }
    return file
}
