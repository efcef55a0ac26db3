package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.eclipsesource.tabris.android.ActivityScope

/**
 * Builds a fresh FlexLayout bound to the given activity scope.
 */
internal fun flexLayout(scope: ActivityScope) = FlexLayout(scope)
