/*
 * Extension helpers over J2V8 values: null-tolerant typed reads of V8Object properties and V8Array
 * elements, plus conversions to colors, bytes, streams and debug strings, and guarded function
 * calls. Most OrNull reads go through the private getSafe, which turns a V8ResultUndefined
 * exception or an undefined V8Value into null. The unmanaged variants then pass the result through
 * unmanage, which removes it from the bridge's referenceTracker. Function calls all end in the
 * private call, which logs in dev mode, builds arguments with toV8Array, returns null on any
 * failure and can close the function; callAsync posts that same path to the scope handler.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8ResultUndefined
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils
import java.io.InputStream
import java.nio.ByteBuffer

fun V8Object.getBooleanOrNull(key: String) = getSafe(key) { getBoolean(it) }

fun V8Object.getStringOrNull(key: String) = getSafe(key) { getString(it) }

fun V8Object.getIntegerOrNull(key: String) = getSafe(key) { getInteger(it) }

/**
 * JS numbers arrive as doubles and toLong truncates toward zero, so 2.9 becomes 2 and -2.9 becomes
 * -2.
 */
fun V8Object.getLong(key: String) = getDouble(key).toLong()

fun V8Object.getLongOrNull(key: String) = getSafe(key) { getDouble(key).toLong() }

fun V8Object.getDoubleOrNull(key: String) = getSafe(key) { getDouble(it) }

fun V8Object.getFloatOrNull(key: String) = getSafe(key) { getDouble(it).toFloat() }

/**
 * Unlike getFloatOrNull, a missing or undefined key yields the default, 0f unless one is given.
 */
fun V8Object.getFloat(key: String, default: Float = 0f) = getSafe(key) { getDouble(it).toFloat() } ?: default

fun V8Object.getObjectOrNull(key: String) = getSafe(key) { getObject(it) }

fun V8Object.getArrayOrNull(key: String) = getSafe(key) { getArray(it) }

fun V8Object.getOrNull(key: String) = getSafe(key) { get(it) }

fun V8Object.getUnmanagedOrNull(scope: Scope, key: String) = scope.unmanage(getSafe(key) { get(it) })

/**
 * The raw property is cast, so a value that is not a V8Function makes the cast throw
 * ClassCastException.
 */
fun V8Object.getFunction(key: String) = get(key) as V8Function

fun V8Object.getFunctionOrNull(key: String) = getSafe(key) { getFunction(it) }

fun V8Object.getUnmanagedFunction(scope: Scope, key: String) = scope.unmanage(getFunction(key))

fun V8Object.getUnmanagedFunctionOrNull(scope: Scope, key: String) = scope.unmanage(getSafe(key) { getFunction(key) })

fun V8Object.getArrayBuffer(key: String) = get(key) as V8ArrayBuffer

fun V8Object.getArrayBufferOrNull(key: String) = getSafe(key) { getArrayBuffer(it) }

/**
 * The list handed to bridge.entangle holds one value per key, in the same order as keys, each
 * removed from the reference tracker before the cast to T.
 */
inline fun <reified T : V8Value> V8Object.getEntangled(scope: Scope, vararg keys: String) =
    scope.bridge.entangle { keys.map { key -> getUnmanagedOrNull(scope, key) as T } }

/**
 * Undefined and released objects are reported before keys are read, and a null keys array prints
 * as "{}"; {a:1, b:"x"} prints as {a=1, b="x"}.
 */
fun V8Object.toDebugString(): String =
    if (isUndefined) "undefined"
    else if (isReleased) "released"
    else (keys ?: emptyArray()).joinToString(prefix = "{", postfix = "}") { it.toString() + "=" + get(it).toDebugString() }

/**
 * Typed getters throw V8ResultUndefined on undefined, while get and getObject return an undefined
 * V8Value; both cases map to null, and non-V8 results such as Boolean or String pass through.
 */
private inline fun <T> getSafe(key: String, action: (String) -> T): T? =
    try {
        action(key).takeIf { it !is V8Value || !it.isUndefined }
    } catch (v8RuntimeException: V8ResultUndefined) {
        null
    }

/**
 * Null and values that are not V8Value are returned unchanged.
 */
private inline fun <T> Scope.unmanage(value: T): T {
    if (value is V8Value) {
        bridge.referenceTracker.remove(value)
    }
    return value
}

/**
 * T is reified, so each cast is checked and a property of another type throws ClassCastException;
 * unlike toDebugString, keys is not guarded against null.
 */
inline fun <reified T> V8Object.forEach(action: (String, T) -> Unit) {
    for (key in keys) {
        action(key, get(key) as T)
    }
}

inline fun <reified T> V8Object.toMap(): MutableMap<String, T> {
    val map = mutableMapOf<String, T>()
    forEach<T> { k, v -> map[k] = v }
    return map
}

/**
 * Packs components into an ARGB int: [255, 0, 0] gives 0xFFFF0000 (opaque red), while [255, 0, 0,
 * 128] gives 0x80FF0000.
 */
fun V8Array.toColorInt(): Int {
    require(length() in 3..4) { "Color tuple must have length 3 or 4 but is [$this] with length ${length()}" }
    return getInteger(0).toComponent(16) or
        getInteger(1).toComponent(8) or
        getInteger(2).toComponent(0) or
        (if (length() == 4) getInteger(3).toComponent(24) else 0xFF000000.toInt())
}

private fun Int.toComponent(shift: Int): Int {
    // Any value outside 0..255 fails here before shifting, so one component can never spill into
    // the bits of another.
    require(this in 0..255) { "Color component value must be in range [0-255]" }
    return (this and 0xFF) shl shift
}

/**
 * Only an INTEGER-typed element is returned; a double such as 1.5 gives null.
 */
fun V8Array.getIntegerOrNull(index: Int) = if (getType(index) == V8Value.INTEGER) getInteger(index) else null

fun V8Array.getFloat(index: Int) = getDouble(index).toFloat()

/**
 * The default is returned only when V8ResultUndefined is thrown; other exceptions propagate.
 */
fun V8Array.getFloat(index: Int, defaultValue: Float?): Float? =
    try {
        getFloat(index)
    } catch (e: V8ResultUndefined) {
        defaultValue
    }

fun V8Array.getFloatOrNull(index: Int) = getDoubleOrNull(index)?.toFloat()

fun V8Array.getDoubleOrNull(index: Int) = getSafe(index) { getDouble(index) }

private inline fun <T> V8Array.getSafe(index: Int, getter: (Int) -> T): T? =
    try {
        // A negative index or one at or past length() gives null without asking V8 for the
        // element.
        if (index in 0 until length()) getter(index) else null
    } catch (e: V8ResultUndefined) {
        null
    }

fun V8Array.forEach(action: (Any?) -> Unit) {
    for (i in 0 until length()) {
        action(this[i])
    }
}

fun V8Array.forEachIndexed(action: (Int, Any) -> Unit) {
    for (i in 0 until length()) {
        action(i, this[i])
    }
}

fun V8Array.iterator(): Iterator<Any> {
    return object : Iterator<Any> {
        private var index = 0
        override fun hasNext() = index < length()
        /**
         * A null element read here throws IndexOutOfBoundsException.
         */
        override fun next() = this@iterator[index++] ?: throw IndexOutOfBoundsException()
    }
}

inline fun <reified T> V8Array.asSequence() = Sequence { iterator() }.map { it as T }

inline fun <reified T> V8Array.toArray() = Array(length()) { this[it] as T }

inline fun <reified T> V8Array.toList() = Array(length()) { this[it] as T }.asList()

/**
 * At most 32 elements are printed; a 40-element array shows the first 32 followed by "...".
 */
fun V8Array.toDebugString() = (0 until length()).joinToString(prefix = "[", postfix = "]", limit = 32) {
    this[it].toDebugString()
}

/**
 * Order matters: V8TypedArray is a V8Array and V8Function is a V8Object, so the more specific
 * types must be checked first; a function named onTap prints as function "onTap".
 */
fun Any?.toDebugString(): String = when {
    this is V8ArrayBuffer -> this.toDebugString()
    this is V8TypedArray -> this.toDebugString()
    this is V8Function -> "function" + getStringOrNull("name")?.let { " \"$it\"" }.orEmpty()
    this is V8Array -> this.toDebugString()
    this is V8Object -> this.toDebugString()
    this is String -> "\"$this\""
    this != null -> this.toString()
    else -> "null"
}

fun V8Function.call(scope: Scope, vararg arguments: Any?) = call(scope, arguments, false)

fun V8Function.callAndClose(scope: Scope, vararg arguments: Any?) = call(scope, arguments, true)

/**
 * A released function returns null without logging; any throwable is logged and swallowed, and
 * with closeAfter the function is closed even after a failure, with close errors ignored.
 */
private fun V8Function.call(scope: Scope, arguments: Array<out Any?>, closeAfter: Boolean) =
    try {
        if (!isReleased) {
            log(scope, arguments)
            call(null, arguments.toV8Array(scope))
        } else null
    } catch (throwable: Throwable) {
        log(scope, arguments, throwable)
        null
    } finally {
        if (closeAfter) runCatching { close() }
    }

fun V8Function.callAsync(scope: Scope, vararg arguments: Any?) = callAsync(scope, arguments, false)

fun V8Function.callAsyncAndClose(scope: Scope, vararg arguments: Any?) =
    callAsync(scope, arguments, true)

/**
 * The shutdown check runs when the posted task runs, not when it is posted; failures inside the
 * task are logged, not thrown.
 */
private fun V8Function.callAsync(scope: Scope, arguments: Array<out Any?>, closeAfter: Boolean) {
    scope.handler.postDelayed({
        runCatching {
            if (!scope.bridge.shutdown) {
                call(scope, arguments, closeAfter)
            }
        }.onFailure {
            scope.log.error(it)
        }
    }, 0L)
}

/**
 * Only trailing nulls are dropped: [a, null, b, null, null] is pushed as [a, null, b].
 */
private fun Array<out Any?>.toV8Array(scope: Scope) =
    dropLastWhile { it == null }.fold(v8Array(scope.bridge.v8)) { array, arg ->
        V8ObjectUtils.pushValue(scope.bridge.v8, array, arg)
        array
    }

private fun V8Function.log(scope: Scope, arguments: Array<out Any?>, throwable: Throwable? = null) {
    // Logging is skipped outside dev mode, and any error while formatting is swallowed so logging
    // cannot break a call.
    if (scope.devMode && !isReleased) {
        try {
            val argumentsString = arguments.joinToString(prefix = "[", postfix = "]") { it.toDebugString() }
            var message = "Invoking ${(this as Any?).toDebugString()} with arguments $argumentsString"
            if (throwable != null) message += " failed: ${throwable.message}"
            scope.log.debug("outgoing-protocol", message)
            if (throwable != null) scope.log.error(throwable)
        } catch (ignore: Throwable) {
        }
    }
}

fun V8ArrayBuffer.toByteArray(): ByteArray {
    // clear resets position to 0 and limit to capacity, so the whole buffer is copied whatever
    // reads happened before.
    clear()
    return ByteArray(remaining()).apply { get(this) }
}

fun V8ArrayBuffer.asByteBuffer() = ByteBuffer.wrap(toByteArray())

/**
 * The contents are copied twice, into a byte array and then into a new direct buffer, which is
 * rewound so readers start at 0.
 */
fun V8ArrayBuffer.toByteBuffer(): ByteBuffer = ByteBuffer.allocateDirect(capacity())
    .also { it.put(asByteBuffer()) }
    .also { it.rewind() }

fun V8ArrayBuffer.inputStream(): InputStream {
    clear()
    return object : InputStream() {
        // Masking keeps bytes in 0..255, so a stored byte -1 reads as 255 rather than end of
        // stream.
        override fun read() = if (hasRemaining()) get().toInt() and 0xFF else -1

        override fun read(bytes: ByteArray, offset: Int, length: Int): Int {
            return if (hasRemaining()) {
                // Reads at most what remains; once the buffer is exhausted the next call returns
                // -1.
                val available = length.coerceAtMost(remaining())
                get(bytes, offset, available)
                available
            } else -1
        }
    }
}

fun V8ArrayBuffer.toDebugString() = (0 until capacity()).joinToString(prefix = "[", postfix = "]", limit = 32) {
    this[it].toDebugString()
}

fun V8TypedArray.toDebugString() = (0 until length()).joinToString(prefix = "[", postfix = "]", limit = 32) {
    this[it].toDebugString()
}

/**
 * Each non-null value is closed whether block succeeds or fails; on failure, close errors are
 * attached as suppressed exceptions and the original is rethrown, while on success they are
 * ignored.
 */
inline fun <T : V8Value> Array<out T?>.use(block: () -> Unit) {
    try {
        block()
    } catch (throwable: Throwable) {
        this.forEach { value ->
            if (value != null) {
                try {
                    value.close()
                } catch (otherThrowable: Throwable) {
                    throwable.addSuppressed(otherThrowable)
                }
            }
        }
        throw throwable
    }
    this.forEach { value ->
        if (value != null) {
            try {
                value.close()
            } catch (ignore: Throwable) {
            }
        }
    }
}

/**
 * A typed array converts its whole underlying buffer, not only the range it views.
 */
fun v8ValueToJavaType(data: Any?) = when (data) {
    is V8ArrayBuffer -> data.toByteBuffer()
    is V8TypedArray -> data.buffer.toByteBuffer()
    else -> V8ObjectUtils.getValue(data)
}

fun v8Object(v8: V8) = V8Object(v8)

fun v8Array(v8: V8) = V8Array(v8)

fun v8Function(v8: V8, javaCallback: JavaCallback) = V8Function(v8, javaCallback)

fun v8ArrayBuffer(v8: V8, byteBuffer: ByteBuffer) = V8ArrayBuffer(v8, byteBuffer)

fun v8TypedArray(v8: V8, arrayBuffer: V8ArrayBuffer, type: Int, offset: Int, size: Int) =
    V8TypedArray(v8, arrayBuffer, type, offset, size)
