/*
 * Loads a page image asynchronously and stores the resulting drawable on the page. When the page
 * is the live top page of a navigation stack, it also refreshes the navigation view's toolbar.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationView
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.StackLayout

internal class ImageProperty(private val scope: Scope) : AnyProperty<Page>(
    name = "image",
    setter = { page, values ->
        scope.imageLoader.load(Image(scope, values), page.viewGroup, { image ->
            page.image = image
            // The parent chain is checked when loading completes. A toolbar update happens only
            // when a StackLayout holds the page as its live top page and sits inside a
            // NavigationView. In every other case the image is only stored.
            if (page.viewGroup.parent is StackLayout && (page.viewGroup.parent as StackLayout).isAliveTopPage(page)) {
                (page.viewGroup.parent.parent as? NavigationView)?.updateToolbar(page)
            }
        })
    }
)
