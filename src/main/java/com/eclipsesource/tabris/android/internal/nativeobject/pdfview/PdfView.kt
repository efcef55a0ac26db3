/*
 * A RecyclerView that shows PDF pages: open and close swap the adapter and release the old one,
 * setSpacing keeps exactly one spacing decoration, and the zoomable flag decides whether touches
 * also reach the scale detector.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the pages of a PdfViewAdapter top to bottom, `spacing` pixels apart; while zoomable, pinch
 * gestures scale the pages through the ScalableLayoutManager.
 */
class PdfView(context: Context) : RecyclerView(context) {

  private val scalableLayoutManager = ScalableLayoutManager()
  /**
   * The layout manager is the detector's scale listener, so scale events go straight to it.
   */
  private val scaleGestureDetector = ScaleGestureDetector(context, scalableLayoutManager)
  private var zoomable = false
  private var spacingDecoration: ItemDecoration? = null

  init {
    layoutManager = scalableLayoutManager
  }

  fun open(adapter: PdfViewAdapter) {
    // Releases the current adapter's renderer and executor before the new adapter is attached.
    close()
    this.adapter = adapter
  }

  fun close() {
    (adapter as? PdfViewAdapter)?.close()
    adapter = null
  }

  fun setSpacing(px: Int) {
    // Removing the old decoration first makes repeated calls replace the spacing instead of adding
    // it up.
    spacingDecoration?.let { removeItemDecoration(it) }
    spacingDecoration = SpacingDecoration(px).also { addItemDecoration(it) }
  }

  fun setZoomable(zoomable: Boolean) {
    this.zoomable = zoomable
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (zoomable) {
      scaleGestureDetector.onTouchEvent(event)
    }
    // super always gets the event, so scrolling works whether or not zoom is on.
    return super.onTouchEvent(event)
  }

  /**
   * Puts the spacing above every page but the first.
   */
  private class SpacingDecoration(private val spacing: Int) : ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
      // With spacing 16, page 0 gets a top offset of 0 and page 1 gets 16; a view with no adapter
      // position (-1) gets 0.
      outRect.set(0, if (parent.getChildAdapterPosition(view) > 0) spacing else 0, 0, 0)
    }
  }
}
