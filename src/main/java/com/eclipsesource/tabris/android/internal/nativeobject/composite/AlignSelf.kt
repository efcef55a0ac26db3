/*
 * Maps align-self strings to YogaAlign and back, with the same entries as AlignItems plus auto.
 * Either find returns null for a null key or an unknown one such as "space-between".
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaAlign

enum class AlignSelf(
    private val id: String,
    val yoga: YogaAlign
) {
    AUTO("auto", YogaAlign.AUTO),
    FLEX_START("flex-start", YogaAlign.FLEX_START),
    FLEX_END("flex-end", YogaAlign.FLEX_END),
    STRETCH("stretch", YogaAlign.STRETCH),
    CENTER("center", YogaAlign.CENTER),
    BASELINE("baseline", YogaAlign.BASELINE);

    companion object {
        fun find(id: String?): AlignSelf? =
            AlignSelf.values().find { it.id == id }

        fun find(yoga: YogaAlign?): AlignSelf? =
            AlignSelf.values().find { it.yoga == yoga }
    }
}
