/*
 * Base for canvas operations that holds an operation's name and parameter signature and offers a
 * tuple-length check for subclasses to run before reading elements.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

import java.text.MessageFormat

abstract class AbstractGcOperation(override val name: String, override val parameters: CharArray) : GcOperation {

    /**
     * Doubled quotes are MessageFormat escapes, so the name appears in single quotes in the
     * exception message.
     */
    fun assertPropertiesSize(properties: PrimitiveList, expectedSize: Int) {
        val actualSize = properties.size
        if (actualSize != expectedSize) {
            throw IllegalArgumentException(MessageFormat.format("The gc operation ''{0}'' has to be a {1} element tuple. Got a {2} element tuple.", name, expectedSize, actualSize))
        }
    }

}
