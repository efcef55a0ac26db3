package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.view.ViewGroup

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.v8.V8Object

open class TabHandler(private val scope: ActivityScope) : CompositeHandler<ViewGroup>(scope) {

  override val type: String = "tabris.Tab"
  override val properties: List<Property<*, *>> by lazy {
    // Tabs are placed by their folder, so layoutData is not offered as a property.
    val nativeProperties = super.properties.filter { it.name != "layoutData" }
    nativeProperties.replaceOrAdd(VisibleProperty) + listOf(
      BadgeProperty,
      BadgeColorProperty,
      ImageProperty(scope),
      SelectedImageProperty(scope),
      TitleProperty,
    )
  }

  override fun create(id: String, properties: V8Object): ViewGroup {
    // Only the "flex" display gives a flex tab, and a missing layout gives a composite tab.
    val layoutDisplay = properties.getObjectOrNull("layout")?.getStringOrNull("display")
    return when (layoutDisplay) {
      "flex" -> flexLayoutTab(scope)
      else -> CompositeTab(scope)
    }
  }

  override fun destroy(tab: ViewGroup) {
    // While the activity is finishing the tab is not removed from its folder's adapter. The folder
    // updates as when its children are set, so the selection moved by the removal sends no event.
    if (!scope.activity.isFinishing) {
      (tab as? Tab)?.let { it.tabFolder?.run { adapter.tabs -= it; notifyDataSetChanged() } }
    }
    super.destroy(tab)
  }

}
