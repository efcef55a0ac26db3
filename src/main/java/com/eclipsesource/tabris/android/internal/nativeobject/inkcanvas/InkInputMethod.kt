/*
 * Input modes for an ink canvas; find returns null for an unknown or null id.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

enum class InkInputMethod(val id: String) {
    NONE("none"),
    PEN("pen"),
    ANY("any");

    companion object {
        fun find(id: String?): InkInputMethod? = values().find { it.id == id }
    }
}
