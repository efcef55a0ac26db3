package com.eclipsesource.tabris.android.internal.nativeobject.slider

import android.app.Activity
import android.content.res.ColorStateList
import android.widget.FrameLayout
import android.widget.SeekBar
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr

/**
 * A seek bar for the range [min]..[max]. The seek bar itself counts from 0, so it gets the range
 * and the selection shifted by [min], whatever order they are set in.
 */
class Slider(activity: Activity) : FrameLayout(activity) {

    internal val seekBar = SeekBar(activity)

    var max: Int = 100
        set(value) {
            field = value
            update()
        }

    var min: Int = 0
        set(value) {
            field = value
            update()
        }

    var selection: Int = 0
        set(value) {
            field = value
            update()
        }

    /**
     * The seek bar keeps its own tint until this is assigned.
     */
    var tintColor: Int = context.getColorFromAttr(R.attr.colorControlActivated)
        set(value) {
            field = value
            seekBar.progressTintList = ColorStateList.valueOf(value)
            seekBar.thumbTintList = ColorStateList.valueOf(value)
        }

    init {
        addView(seekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * This runs on every change of min, max or selection, so the order of setting them does not
     * matter. For example, min 10, max 50 and selection 30 give a seek bar max of 40 and progress
     * of 20.
     */
    private fun update() {
        seekBar.max = max - min
        seekBar.progress = selection - min
    }
}
