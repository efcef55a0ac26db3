package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * The pages of the PDF file, rendered by the platform's PdfRenderer on the given executor and shown
 * through Glide (see PdfPageGlideModule). Closing the adapter closes the renderer and shuts the
 * executor down.
 */
class PdfViewAdapter(
  private val activity: Activity,
  file: File,
  private val executor: ExecutorService
) : RecyclerView.Adapter<PdfViewAdapter.PageViewHolder>() {

  private val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
  /**
   * If the file is not a readable PDF, the descriptor is closed before the error is rethrown.
   */
  private val renderer = try {
    PdfRenderer(descriptor)
  } catch (e: Exception) {
    descriptor.close()
    throw e
  }
  private val pageCount = renderer.pageCount
  private var onClose: (() -> Unit)? = null

  fun setOnClose(action: () -> Unit) {
    onClose = action
  }

  override fun getItemCount() = pageCount

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageViewHolder(ImageView(activity).apply {
    layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    // With a wrapped height, the page's height follows the bitmap's ratio at the full width.
    adjustViewBounds = true
    setBackgroundColor(Color.WHITE)
  })

  override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
    Glide.with(activity)
      .load(PdfPage(this, position))
      .diskCacheStrategy(DiskCacheStrategy.NONE)
      .into(holder.imageView)
  }

  /**
   * Renders the page at the given width (its own width in points if there is none) on the
   * executor, and waits for the bitmap.
   */
  fun renderPage(index: Int, width: Int): Bitmap = executor.submit<Bitmap> {
    // PdfRenderer allows one open page at a time. use() closes the page even if rendering fails.
    renderer.openPage(index).use { page ->
      val bitmapWidth = if (width > 0) width else page.width
      // The height keeps the page ratio: a 612x792 page at width 1080 gives 1080*792/612 = 1397
      // (integer division).
      Bitmap.createBitmap(bitmapWidth, bitmapWidth * page.height / page.width, Bitmap.Config.ARGB_8888).also {
        // The bitmap is filled white first, so areas the page leaves transparent show as white.
        it.eraseColor(Color.WHITE)
        page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
      }
    }
  }.get()

  fun close() {
    // Closing runs as a task on the executor, after renders already queued. After shutdown, the
    // executor takes no new tasks.
    executor.execute {
      renderer.close()
      descriptor.close()
      // onClose runs only after the renderer and file are closed.
      onClose?.invoke()
    }
    executor.shutdown()
  }

  class PageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

  /**
   * Glide's model of one page.
   */
  data class PdfPage(val adapter: PdfViewAdapter, val index: Int)
}
