package com.eclipsesource.tabris.android.devtools.toolbar

import android.view.View
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import com.eclipsesource.tabris.android.ActivityScope

/**
 * Starts the new-output indicator hidden and hides it whenever the console drawer opens, however
 * it is opened. Runs once the console is in the drawer layout; skipped once the bridge has shut
 * down.
 */
internal class ConsoleIndicatorRunnable(
    private val scope: ActivityScope,
    private val toolbar: Toolbar,
    private val indicator: ImageView,
) : Runnable {

    override fun run() {
        try {
            // After shutdown the scope's views are not touched.
            if (!scope.bridge.shutdown) {
                indicator.visibility = View.GONE
                val console = scope.devTools?.console
                // A drawer listener catches every opening, swipe or button. Comparing with the
                // console view keeps other drawers from clearing the indicator.
                scope.tabrisView.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                    override fun onDrawerOpened(drawerView: View) {
                        if (drawerView == console) toolbar.showConsoleIndicator(false)
                    }
                })
            }
        } catch (e: Throwable) {
            // Errors are logged instead of escaping the Runnable.
            scope.log.error(e)
        }
    }
}
