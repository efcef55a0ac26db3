/*
 * Pointer kinds a stroke can come from; find maps a string id, returning null when none matches.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

enum class InkPointer(val id: String) {
    TOUCH("touch"),
    PEN("pen");

    companion object {
        fun find(pointer: String?): InkPointer? {
            return values().find { it.id == pointer }
        }
    }
}
