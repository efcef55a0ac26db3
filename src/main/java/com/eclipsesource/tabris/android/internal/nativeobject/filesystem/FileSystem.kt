/*
 * Bridges file-system calls from JavaScript to java.io.File and to the Android content picker,
 * answering through the success and error V8Function callbacks it receives. Each asynchronous
 * operation launches on the coroutine scope that scope.coroutineScope(this) returns, does its
 * blocking work inside withContext(dispatcher), and then calls exactly one callback. If that scope
 * is null, nothing runs and no callback fires. Exceptions that escape an operation go through
 * launchWithErrorLogging, which reports them to the error callback. openFile is separate: it
 * registers a one-off activity result contract and turns the picked content URIs into maps of file
 * data.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * POSIX-style codes passed as the only argument to error callbacks, so JavaScript can tell these
 * cases apart from the free-text messages.
 */
private const val ERROR_NOT_A_DIRECTORY = "ENOTDIR"
private const val ERROR_IS_A_DIRECTORY = "EISDIR"
private const val ERROR_FILE_NOT_FOUND = "ENOENT"

class FileSystem(
  internal val scope: Scope,
  private val dispatcher: CoroutineContext = Dispatchers.IO
) {

  fun getFilesDir(): String = scope.context.filesDir.absolutePath

  fun getCacheDir(): String = scope.context.cacheDir.absolutePath

  @Suppress("DEPRECATION")
  fun getExternalFileDirs(): List<String> =
    scope.context.getExternalFilesDirs(null)?.mapNotNull { it?.absolutePath } ?: emptyList()


  @Suppress("DEPRECATION")
  fun getExternalCacheDirs(): List<String> = scope.context.externalCacheDirs?.mapNotNull { it?.absolutePath } ?: emptyList()

  fun readFile(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        val file = File(path)
        // The buffer is sized from file.length(), which is 0 for a missing file. In that case
        // FileInputStream throws FileNotFoundException, and the handler reports it as ENOENT.
        val buffer = ByteBuffer.allocateDirect(file.length().toInt())
        Channels.newChannel(FileInputStream(file)).use { channel ->
          channel.read(buffer)
          // The success call is launched on the Scope's own coroutine scope, not the IO context,
          // so it runs with that scope's context.
          scope.coroutineScope(this@FileSystem)?.launch {
            success.callAndClose(scope, buffer.toV8ArrayBuffer(scope))
          }
        }
      }
    }
  }

  fun readDir(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        File(path).let { folder ->
          when {
            // Existence is checked before type, so a missing path yields ENOENT rather than
            // ENOTDIR.
            !folder.exists() -> error.callAsyncAndClose(scope, ERROR_FILE_NOT_FOUND)
            !folder.isDirectory -> error.callAsyncAndClose(scope, ERROR_NOT_A_DIRECTORY)
            else -> success.callAsyncAndClose(scope, folder.list()?.sorted() ?: emptyArray<String>())
          }
        }
      }
    }
  }

  fun createDir(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        File(path).let { folder ->
          when {
            // Outcomes: an existing file gives ENOTDIR, an existing directory gives false, and a
            // newly created one (parents included) gives true. Otherwise a message is sent.
            folder.isFile -> error.callAsyncAndClose(scope, ERROR_NOT_A_DIRECTORY)
            folder.isDirectory -> success.callAsyncAndClose(scope, false)
            folder.mkdirs() -> success.callAsyncAndClose(scope, true)
            else -> error.callAsyncAndClose(scope, "Could not create directory '$path'")
          }
        }
      }
    }
  }

  fun removeDir(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        File(path).let { folder ->
          when {
            // A missing path counts as already removed, so success is called with no argument.
            !folder.exists() -> success.callAsyncAndClose(scope)
            !folder.isDirectory -> error.callAsyncAndClose(scope, ERROR_NOT_A_DIRECTORY)
            // deleteRecursively returns false if any entry fails. Part of the tree may already be
            // gone when the error is reported.
            folder.deleteRecursively() -> success.callAsyncAndClose(scope)
            else -> error.callAsyncAndClose(scope, "Could not remove directory '$path'")
          }
        }
      }
    }
  }

  fun remove(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        File(path).let { folder ->
          when {
            // Works for files and directories alike and reports through the boolean. Only the
            // exception handler can reach the error callback here.
            !folder.exists() -> success.callAsyncAndClose(scope, false)
            folder.deleteRecursively() -> success.callAsyncAndClose(scope, true)
            else -> success.callAsyncAndClose(scope, false)
          }
        }
      }
    }
  }

  fun writeFile(path: String, data: V8ArrayBuffer, append: Boolean, success: V8Function, error: V8Function) {
    // The V8 buffer is copied into a byte array before launching, so the coroutine touches only
    // Kotlin data.
    val bytes = data.toByteArray()
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        val file = File(path)
        when {
          file.isDirectory -> error.callAsyncAndClose(scope, ERROR_IS_A_DIRECTORY)
          else -> {
            // Captured before writing, so success receives true only when this call created the
            // file.
            val isNewFile = !file.exists()
            // The mkdirs result is ignored. If the parent is still missing, the write throws and
            // the handler reports it.
            file.parentFile?.mkdirs()
            if (append) {
              file.appendBytes(bytes)
            } else {
              file.writeBytes(bytes)
            }
            success.callAsyncAndClose(scope, isNewFile)
          }
        }

      }
    }
  }

  fun removeFile(path: String, success: V8Function, error: V8Function) {
    scope.coroutineScope(this)?.launchWithErrorLogging(scope, error) {
      withContext(dispatcher) {
        File(path).let { file ->
          when {
            !file.exists() -> error.callAsyncAndClose(scope, ERROR_FILE_NOT_FOUND)
            // delete() fails on a non-empty directory, which leads to the message branch.
            file.delete() -> success.callAsyncAndClose(scope)
            else -> error.callAsyncAndClose(scope, "Could not delete file '$path'")
          }
        }
      }
    }
  }

  /**
   * Synchronous and callback-free. A missing path gives false, as does isDir.
   */
  fun isFile(path: String): Boolean = File(path).isFile

  fun isDir(path: String): Boolean = File(path).isDirectory

  // Uncaught failures are reported to the error callback and logged
  private fun CoroutineScope.launchWithErrorLogging(scope: Scope, onError: V8Function, block: suspend CoroutineScope.() -> Unit) {
    launch(CoroutineExceptionHandler { _, exception ->
      onError.callAsyncAndClose(scope, if (exception is FileNotFoundException) ERROR_FILE_NOT_FOUND else exception.message)
      scope.log.error(exception)
    }, block = block)
  }


  fun openFile(
    mimeType: String,
    quantity: Quantity,
    onSuccess: V8Function,
    onError: V8Function,
    activityResultRegistry: ActivityResultRegistry? = null
  ) {
    // Only an ActivityScope offers an activity registry. An explicit registry argument takes
    // precedence over it.
    if (scope is ActivityScope) {
      val registry: ActivityResultRegistry = activityResultRegistry ?: scope.activity.activityResultRegistry
      when (quantity) {
        Quantity.SINGLE -> single(registry, onSuccess, onError, mimeType)
        Quantity.MULTIPLE -> multiple(registry, onSuccess, onError, mimeType)
      }
    } else {
      // Called synchronously, with no coroutine involved.
      onError.callAndClose(scope, "Opening a file is only support from the ui context")
    }
  }

  private fun multiple(
    registry: ActivityResultRegistry,
    onSuccess: V8Function,
    onError: V8Function,
    mimeType: String
  ) {
    // Declared before registering so the result callback can unregister itself. It is assigned
    // only after launch, since the result arrives later. The UUID key keeps concurrent pickers
    // from colliding.
    var launcher: ActivityResultLauncher<String>? = null
    registry
      .register(
        "getMultipleContents-${UUID.randomUUID()}",
        ActivityResultContracts.GetMultipleContents()
      ) { list: List<Uri> ->
        handleResult(list, onSuccess, onError)
        launcher?.unregister()
      }
      .apply { launch(mimeType) }
      .also { launcher = it }
  }

  private fun single(
    registry: ActivityResultRegistry,
    onSuccess: V8Function,
    onError: V8Function,
    mimeType: String
  ) {
    // Same one-shot registration pattern as multiple, but wraps the single returned URI in a list.
    var launcher: ActivityResultLauncher<String>? = null
    registry
      .register(
        "getContent-${UUID.randomUUID()}",
        ActivityResultContracts.GetContent()
      ) { uri ->
        handleResult(listOf(uri), onSuccess, onError)
        launcher?.unregister()
      }
      .apply { launch(mimeType) }
      .also { launcher = it }
  }

  private fun handleResult(uris: List<Uri>, onSuccess: V8Function, onError: V8Function) {
    try {
      // Any exception from toFiles, including its IllegalArgumentException, reaches onError with
      // its message.
      onSuccess.callAndClose(scope, uris.toFiles(scope))
    } catch (e: Exception) {
      onError.callAndClose(scope, e.message)
    }
  }

  private fun List<Uri>.toFiles(scope: Scope): List<Map<String, Any?>> {
    return map { uri ->
      DocumentFile.fromSingleUri(scope.context, uri)?.let {
        // lastModified becomes a Double to match JavaScript numbers. The whole content is read
        // into memory, and data is null when no stream can be opened.
        mapOf(
          "name" to it.name,
          "lastModified" to it.lastModified().toDouble(),
          "type" to it.type,
          "data" to scope.context.contentResolver.openInputStream(uri)?.use { it.readBytes() }?.toV8ArrayBuffer(scope)
        )
      } ?: throw IllegalArgumentException("Could not read file info from content uri")
    }
  }

  enum class Quantity(private val id: String) {
    SINGLE("single"),
    MULTIPLE("multiple");

    companion object {
      /**
       * Looks up by id, so "multiple" returns MULTIPLE and an unknown id returns null.
       */
      fun find(id: String): Quantity? = values().find { it.id == id }
    }
  }
}
