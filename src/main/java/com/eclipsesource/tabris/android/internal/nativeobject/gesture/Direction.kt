/*
 * Maps direction names from properties to constants; find scans all values in order and returns
 * null for a null or unknown name.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

enum class Direction(private val id: String) {
    ANY("any"), VERTICAL("vertical"), HORIZONTAL("horizontal"),
    UP("up"), DOWN("down"), LEFT("left"), RIGHT("right");

    companion object {

        fun find(id: String?): Direction? {
            return Direction.values()
                    .firstOrNull { it.id == id }
        }

    }
}
