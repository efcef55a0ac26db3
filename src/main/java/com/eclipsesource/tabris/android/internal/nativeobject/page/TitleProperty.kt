package com.eclipsesource.tabris.android.internal.nativeobject.page

import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationView
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.StackLayout

/**
 * Like the image, a new title shows in the toolbar only while the page is the alive top of its
 * stack.
 */
internal object TitleProperty : StringProperty<Page>(
    name = "title",
    setter = { page, title ->
        page.title = title
        val stack = page.viewGroup.parent as? StackLayout
        if (stack != null && stack.isAliveTopPage(page)) {
            (stack.parent as? NavigationView)?.updateToolbar(page)
        }
    },
    getter = { page -> page.title }
)
