/*
 * Factory function that PageHandler calls for pages with flex display.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import com.eclipsesource.tabris.android.ActivityScope

internal fun flexLayoutPage(scope: ActivityScope) = FlexLayoutPage(scope)
