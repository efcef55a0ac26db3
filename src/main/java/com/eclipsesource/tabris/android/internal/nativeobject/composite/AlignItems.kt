/*
 * Maps align-items strings to YogaAlign and back. Unlike AlignContent it has baseline but no
 * space-around or space-between, so find returns null for those strings.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaAlign

enum class AlignItems(
    private val id: String,
    val yoga: YogaAlign
) {
    STRETCH("stretch", YogaAlign.STRETCH),
    FLEX_START("flex-start", YogaAlign.FLEX_START),
    FLEX_END("flex-end", YogaAlign.FLEX_END),
    CENTER("center", YogaAlign.CENTER),
    BASELINE("baseline", YogaAlign.BASELINE);

    companion object {
        fun find(id: String?): AlignItems? =
            AlignItems.values().find { it.id == id }

        fun find(yoga: YogaAlign?): AlignItems? =
            AlignItems.values().find { it.yoga == yoga }
    }
}
