/*
 * Translates the flex-direction strings column, column-reverse, row and row-reverse to
 * YogaFlexDirection and back. Each find returns the entry with an equal key, or null when none
 * matches, null included.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaFlexDirection

enum class FlexDirection(
    private val id: String,
    val yoga: YogaFlexDirection
) {
    COLUMN("column", YogaFlexDirection.COLUMN),
    COLUMN_REVERSE("column-reverse", YogaFlexDirection.COLUMN_REVERSE),
    ROW("row", YogaFlexDirection.ROW),
    ROW_REVERSE("row-reverse", YogaFlexDirection.ROW_REVERSE);

    companion object {
        fun find(id: String?): FlexDirection? =
            FlexDirection.values().find { it.id == id }

        fun find(yoga: YogaFlexDirection?): FlexDirection? =
            FlexDirection.values().find { it.yoga == yoga }
    }
}
