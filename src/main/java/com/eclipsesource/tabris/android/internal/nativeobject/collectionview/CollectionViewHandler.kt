/*
 * Bridges the script-side tabris.CollectionView to a native CollectionView. create inflates the
 * view and binds an adapter, call routes insert, remove, reveal, load and refresh to that adapter
 * or view, and listen attaches scroll and refresh listeners. The handler changes the adapter's
 * item count before it notifies the view of the affected range.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

import kotlin.math.roundToInt

internal open class CollectionViewHandler(private val scope: ActivityScope): ViewHandler<CollectionView>(scope) {
  override val type = "tabris.CollectionView"

  /**
   * Built lazily on super.properties, with PaddingProperty passed through replaceOrAdd ahead of
   * the collection-specific properties.
   */
  override val properties: List<Property<*, *>> by lazy {
    replaceOrAdd(super.properties, PaddingProperty) + listOf(
      ColumnCountProperty,
      FirstVisibleIndexProperty,
      LastVisibleIndexProperty,
      RefreshEnabledProperty,
      RefreshIndicatorProperty,
      ScrollbarVisibleProperty)
  }

    override fun create(id: String, properties: V8Object): CollectionView {
        val layoutInflater = scope.activity.layoutInflater
        // fastScroll is read only here, to pick the layout; a missing value means the plain
        // layout.
        val fastScroll = properties.getBooleanOrNull("fastScroll") ?: false
        val layout = if (fastScroll) R.layout.fast_scroll_collection_view else R.layout.collection_view
        // The cast throws ClassCastException if the layout's root is not a CollectionView.
        val view = layoutInflater.inflate(layout, null) as CollectionView
        view.setAdapter(CollectionViewAdapter(scope, view))
        return view
    }

  override fun call(collectionView: CollectionView, method: String, properties: V8Object): Any? {
    val adapter = collectionView.getAdapter()
    // With no adapter every method is ignored, as are unknown method names; the result is always
    // null.
    if (adapter != null) {
      when (method) {
          "insert" -> insertItems(adapter, properties)
          "remove" -> removeItems(adapter, properties)
          "reveal" -> revealItem(collectionView, properties)
          "load" -> loadItems(adapter, properties)
          "refresh" -> refreshItems(adapter, properties)
      }
    }
    return null
  }

  private fun insertItems(adapter: CollectionViewAdapter, properties: V8Object) {
    val index = properties.getInteger("index")
    val count = properties.getInteger("count")
    // The count changes before notifying: 10 items with index 3 and count 2 give 12, new positions
    // 3 and 4.
    adapter.itemCount += count
    adapter.notifyItemRangeInserted(index, count)
  }

  private fun removeItems(adapter: CollectionViewAdapter, properties: V8Object) {
    val index = properties.getInteger("index")
    val count = properties.getInteger("count")
    // 10 items with index 3 and count 2 leave 8; neither value is checked against the current
    // size.
    adapter.itemCount -= count
    adapter.notifyItemRangeRemoved(index, count)
  }

  private fun refreshItems(adapter: CollectionViewAdapter, properties: V8Object) {
    val index = properties.getInteger("index")
    val count = properties.getInteger("count")
    // The count stays the same; only the range is marked changed.
    adapter.notifyItemRangeChanged(index, count)
  }

  private fun revealItem(collectionView: CollectionView, properties: V8Object) {
    val index = properties.getInteger("index")
    val animate = properties.getBooleanOrNull("animate") ?: true
    val offset = properties.getFloatOrNull("offset")
    // animate defaults to true. A missing offset stays null; otherwise toPixel converts it and it
    // is rounded, so 20.6 pixels becomes 21.
    collectionView.scrollToPosition(index, animate, offset?.toPixel(collectionView)?.roundToInt())
  }

  private fun loadItems(adapter: CollectionViewAdapter, properties: V8Object) {
    // Replaces the count outright and rebinds everything, unlike the range updates above.
    adapter.itemCount = properties.getInteger("itemCount")
    adapter.notifyDataSetChanged()
  }

  override fun listen(id: String, collectionView: CollectionView, event: String, listen: Boolean) {
    super.listen(id, collectionView, event, listen)
    // listen=true installs a new listener instance each time; false clears it with null.
    when (event) {
      "scroll" -> collectionView.setScrollListener(if (listen) ScrollListener(scope, collectionView) else null)
      "refresh" -> collectionView.setOnRefreshListener(if (listen) PullToRefreshListener(scope, collectionView) else null)
    }
  }
}
