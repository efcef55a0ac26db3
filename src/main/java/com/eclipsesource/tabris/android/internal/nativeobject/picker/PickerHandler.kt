/*
 * Creates "tabris.Picker" native objects. Each one is a PickerLayout inflated from its style's
 * layout, with a selection listener and an empty string adapter, and the picker-specific
 * properties are appended to the inherited ones. The style is read only at creation.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.widget.ArrayAdapter
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

open class PickerHandler(private val scope: ActivityScope) : ViewHandler<PickerLayout>(scope) {

    override val type = "tabris.Picker"

    override val properties: List<Property<*, *>> by lazy {
        // BackgroundProperty goes through replaceOrAdd on the inherited list before the picker
        // properties are appended.
        super.properties.replaceOrAdd(BackgroundProperty) + listOf(
            BorderColorProperty(scope),
            FloatMessageProperty,
            FontProperty(scope),
            ItemsProperty,
            MessageProperty,
            SelectionIndexProperty,
            TextColorProperty,
        )
    }

    override fun create(id: String, properties: V8Object): PickerLayout {
        // A missing or unknown style id falls back to OUTLINE; for example, "fill" gives FILL.
        val style = PickerLayout.Style.find(properties.getStringOrNull("style")) ?: PickerLayout.Style.OUTLINE
        return (scope.activity.layoutInflater.inflate(style.layoutResId, null) as PickerLayout).apply {
            // The style must be set before any property setter runs, since the setters read it and
            // lateinit throws when read unset.
            this.style = style
            picker.onItemClickListener = SelectionListener(scope, this)
            // The adapter starts empty, and ItemsProperty fills it later.
            picker.setAdapter(ArrayAdapter<String>(scope.context, android.R.layout.simple_list_item_1))
        }
    }
}
