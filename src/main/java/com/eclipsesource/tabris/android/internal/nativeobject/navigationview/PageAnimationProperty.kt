/*
 * Maps the pageAnimation string onto the view: any value except "none" turns page transition
 * animation on.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.StringProperty

object PageAnimationProperty : StringProperty<NavigationView>("pageAnimation", { navigationView, value ->
    navigationView.pageTransitionAnimated = value != "none"
})
