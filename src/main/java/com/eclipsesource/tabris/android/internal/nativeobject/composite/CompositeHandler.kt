/*
 * Creates the native view for tabris.Composite objects and adds the children and layout properties
 * to those inherited from ViewHandler. create reads layout.display from the creation properties.
 * "flex" yields flexLayout(scope), and any other or missing value yields a Composite. The result
 * is cast unchecked to T.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object
import com.facebook.soloader.SoLoader

open class CompositeHandler<T : ViewGroup>(private val scope: ActivityScope) : ViewHandler<T>(scope) {

    override val properties: List<Property<*, *>> by lazy {
        super.properties.plus(listOf(ChildrenProperty(scope), LayoutProperty))
    }
    override val type = "tabris.Composite"

    init {
        // SoLoader is initialized only by a handler created while it is not yet initialized. A
        // failure is logged and not rethrown.
        if (!SoLoader.isInitialized()) {
            try {
                SoLoader.init(scope.context, false)
            } catch (e: Exception) {
                scope.log.error("Can not initialize SoLoader", e)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(id: String, properties: V8Object): T {
        val layout = properties.getObjectOrNull("layout")
        val display = layout?.getStringOrNull("display")
        return if (display == "flex") {
            flexLayout(scope) as T
        } else {
            Composite(scope) as T
        }
    }
}
