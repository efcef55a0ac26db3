package com.eclipsesource.tabris.android.devtools.toolbar

import android.widget.ImageView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.devtools.getLogLevelColor
import com.eclipsesource.tabris.android.internal.javascript.Console

/**
 * Shows the new-output indicator on the console button, in the colour of the entry's level, while
 * the console drawer is closed. Skipped once the bridge has shut down.
 */
internal class ConsoleLogIndicatorRunnable(
    private val scope: ActivityScope,
    private val indicator: ImageView,
    private val logLevel: Console.LogLevel,
    private val toolbar: Toolbar,
) : Runnable {

    override fun run() {
        try {
            if (!scope.bridge.shutdown) {
                val console = scope.devTools?.console
                // Without a console view the indicator is still shown; while the drawer is open
                // the output is already visible.
                if (console == null || !scope.tabrisView.isDrawerOpen(console)) {
                    // The colour is set before showing, so the indicator never appears in the
                    // previous level's colour.
                    indicator.setColorFilter(logLevel.getLogLevelColor(indicator.context))
                    toolbar.showConsoleIndicator(true)
                }
            }
        } catch (e: Throwable) {
            scope.log.error(e)
        }
    }
}
