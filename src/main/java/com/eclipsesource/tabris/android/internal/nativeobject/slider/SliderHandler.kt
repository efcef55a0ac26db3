/*
 * Creates Slider views for tabris.Slider, adds the four slider properties to the base view
 * properties, and reports the user's drags on the inner seek bar back to JS.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.slider

import android.widget.SeekBar
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class SliderHandler(private val scope: ActivityScope) : ViewHandler<Slider>(scope) {

    override val type = "tabris.Slider"

    override val properties: List<Property<*, *>> by lazy {
        super.properties + listOf(
            MaximumProperty,
            MinimumProperty,
            TintColorProperty,
            SelectionProperty,
        )
    }

    /**
     * Only a change by the user is sent to JS, as "select" with the new selection.
     */
    override fun create(id: String, properties: V8Object) = Slider(scope.activity).also { slider ->
        slider.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The seek bar counts from 0, so min is added back: with min 10 and progress 5
                    // the selection becomes 15.
                    slider.selection = progress + slider.min
                    // The setter above re-applies the same progress through update(), so the seek
                    // bar stays where the user put it.
                    scope.remoteObject(slider)?.notify("select", "selection", slider.selection)
                }
            }

            // Touch start and stop are not reported.
            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
