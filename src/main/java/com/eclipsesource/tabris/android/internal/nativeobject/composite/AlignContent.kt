/*
 * Maps the align-content strings used on the JS side to YogaAlign values and back. Both find
 * functions scan the entries in order and return null for a null or unmatched key.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaAlign

enum class AlignContent(
    private val id: String,
    val yoga: YogaAlign
) {
    STRETCH("stretch", YogaAlign.STRETCH),
    FLEX_START("flex-start", YogaAlign.FLEX_START),
    FLEX_END("flex-end", YogaAlign.FLEX_END),
    CENTER("center", YogaAlign.CENTER),
    SPACE_AROUND("space-around", YogaAlign.SPACE_AROUND),
    SPACE_BETWEEN("space-between", YogaAlign.SPACE_BETWEEN);

    companion object {
        /**
         * For example, "space-between" gives SPACE_BETWEEN, while "baseline" has no entry here and
         * gives null.
         */
        fun find(id: String?): AlignContent? =
            AlignContent.values().find { it.id == id }

        fun find(yoga: YogaAlign?): AlignContent? =
            AlignContent.values().find { it.yoga == yoga }
    }
}
