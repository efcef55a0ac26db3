/*
 * Wraps a Material LinearProgressIndicator in a FrameLayout and mirrors max, min, selection, tint
 * and state onto it. On API 26 and above, min is passed straight to the indicator. Below that,
 * values are shifted down by min, and changing min re-pushes max and selection so the indicator
 * stays consistent. Both tintColor and state go through applyTintColor, which picks the indicator
 * color from the state and derives a faded track color from it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import android.app.Activity
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.widget.FrameLayout
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.getFractionValue
import com.eclipsesource.tabris.android.internal.ktx.multAlpha
import com.google.android.material.progressindicator.LinearProgressIndicator

class ProgressBar(activity: Activity) : FrameLayout(activity) {

    internal val progressIndicator = LinearProgressIndicator(activity)

    var max: Int = 100
        set(value) {
            field = value
            // Below API 26 the indicator gets the shifted max, e.g. max 100 with min 20 gives 80.
            progressIndicator.max = applyMinValue(value)
        }

    var min: Int = 0
        set(value) {
            field = value
            if (SDK_INT >= Build.VERSION_CODES.O) {
                progressIndicator.min = value
            } else {
                // Reassigning max and selection re-runs their setters, so the shifted range and
                // progress follow the new min.
                max = max
                selection = selection
            }
        }

    var selection: Int = 0
        set(value) {
            field = value
            // Progress changes are animated. Below API 26, with min 20, a selection of 50 shows as
            // progress 30 on an indicator whose max is 80.
            progressIndicator.setProgressCompat(applyMinValue(value), true)
        }

    /**
     * The default tint is the first indicator color the indicator got from its theme.
     */
    var tintColor: Int = progressIndicator.indicatorColor.first()
        set(value) {
            field = value
            applyTintColor()
        }

    var state: State = State.NORMAL
        set(value) {
            field = value
            applyTintColor()
        }

    init {
        addView(progressIndicator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Colors are applied once at construction, so the track already has its faded tint before
        // any property is set.
        applyTintColor()
    }

    private fun applyTintColor() {
        val color = when (state) {
            State.NORMAL -> tintColor
            // PAUSED and ERROR ignore tintColor but keep it stored, so switching back to NORMAL
            // restores it.
            State.PAUSED -> context.getColorFromAttr(R.attr.colorOnBackground)
            State.ERROR -> context.getColorFromAttr(R.attr.colorError)
        }
        progressIndicator.setIndicatorColor(color)
        // The track uses the same color with its alpha scaled by the theme's disabledAlpha
        // fraction.
        progressIndicator.setTrackColor(color.multAlpha(progressIndicator.context.getFractionValue(android.R.attr.disabledAlpha)))
    }

    // Before API 26 the indicator has no minimum, so values are shifted by it instead
    private fun applyMinValue(value: Int): Int = if (SDK_INT >= Build.VERSION_CODES.O) value else value - min

    enum class State(private val id: String) {
        NORMAL("normal"), PAUSED("paused"), ERROR("error");

        companion object {
            /**
             * Returns null for a null or unknown id, and callers choose the fallback.
             */
            fun find(id: String?) =
                values().find { it.id == id }
        }
    }
}
