package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh layout holding the recycler view of a tabris.CollectionView, inflated from
 * R.layout.collection_view or R.layout.fast_scroll_collection_view. Cells are laid out in a grid
 * of columnCount columns.
 */
class CollectionView(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

  lateinit var recyclerView: RecyclerView
  /**
   * The grid starts with one column until setColumnCount changes it.
   */
  private val layoutManager = GridLayoutManager(context, 1)
  private var scrollListener: RecyclerView.OnScrollListener? = null
  private var refreshEnabled = false

  val firstVisibleItemPosition: Int
    get() = layoutManager.findFirstVisibleItemPosition()

  val lastVisibleItemPosition: Int
    get() = layoutManager.findLastVisibleItemPosition()

  override fun onFinishInflate() {
    super.onFinishInflate()
    // This throws NoSuchElementException if the layout has no RecyclerView child. Every use of
    // recyclerView depends on this having run.
    recyclerView = children.first { it is RecyclerView } as RecyclerView
    recyclerView.layoutManager = layoutManager
  }

  fun setAdapter(adapter: CollectionViewAdapter) {
    recyclerView.adapter = adapter
  }

  /**
   * The result is null until an adapter is set.
   */
  fun getAdapter() = recyclerView.adapter as CollectionViewAdapter?

  fun setColumnCount(columnCount: Int) {
    // GridLayoutManager rejects a span count below 1 with an IllegalArgumentException.
    layoutManager.spanCount = columnCount
  }

  fun setScrollListener(listener: RecyclerView.OnScrollListener?) {
    // The previous listener is removed first, so at most one is attached.
    scrollListener?.let { recyclerView.removeOnScrollListener(it) }
    scrollListener = listener?.also { recyclerView.addOnScrollListener(it) }
  }

  /**
   * Brings the item into view; with an offset (px) the item's top is placed that far below the
   * top of the list.
   */
  fun scrollToPosition(index: Int, animate: Boolean, offset: Int?) {
    if (animate) {
      layoutManager.startSmoothScroll(object : LinearSmoothScroller(context) {
        // With an offset, the item snaps to the top and the offset is added there. Without one,
        // the list scrolls the least distance that makes the item visible.
        override fun getVerticalSnapPreference() = if (offset == null) SNAP_TO_ANY else SNAP_TO_START

        // For example, with the item top at 300 and an offset of 50, SNAP_TO_START gives -300, and
        // adding 50 leaves the top at 50.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
          super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + (offset ?: 0)
      }.apply { targetPosition = index })
    } else if (offset == null) {
      layoutManager.scrollToPosition(index)
    } else {
      layoutManager.scrollToPositionWithOffset(index, offset)
    }
  }

  fun setRefreshEnabled(enabled: Boolean) {
    refreshEnabled = enabled
  }

  /**
   * The pull gesture follows refreshEnabled; the enabled state of the view goes to the list.
   */
  override fun isEnabled() = refreshEnabled

  override fun setEnabled(enabled: Boolean) {
    // setEnabled may run before onFinishInflate, for example from a constructor, while
    // recyclerView is still unset.
    if (::recyclerView.isInitialized) {
      recyclerView.isEnabled = enabled
    } else {
      super.setEnabled(enabled)
    }
  }
}
