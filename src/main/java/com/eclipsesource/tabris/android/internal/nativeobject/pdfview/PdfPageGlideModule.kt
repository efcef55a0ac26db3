/*
 * Adds two entries to Glide's registry, a loader and a decoder, so a Glide request for a PdfPage
 * ends in PdfViewAdapter.renderPage and the Bitmap it returns is handed back wrapped for Glide's
 * bitmap pool.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.model.UnitModelLoader
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.module.LibraryGlideModule
import com.bumptech.glide.request.target.Target
import com.eclipsesource.tabris.android.internal.nativeobject.pdfview.PdfViewAdapter.PdfPage

/**
 * Lets Glide load a PdfPage: the page is its own data, and it decodes to a Bitmap rendered by its
 * adapter at the target width.
 */
@GlideModule
class PdfPageGlideModule : LibraryGlideModule() {

  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    // append puts these entries after any already registered for the same types, so earlier ones
    // are tried first.
    registry.append(PdfPage::class.java, PdfPage::class.java, UnitModelLoader.Factory.getInstance<PdfPage>())
    // The decoder gets Glide's bitmap pool, so the rendered Bitmap can go back into it when the
    // resource is released.
    registry.append(PdfPage::class.java, Bitmap::class.java, PdfPageDecoder(glide.bitmapPool))
  }

  private class PdfPageDecoder(private val bitmapPool: BitmapPool) : ResourceDecoder<PdfPage, Bitmap> {

    override fun handles(source: PdfPage, options: Options) = true

    /**
     * SIZE_ORIGINAL becomes 0, which renderPage reads as the page's own width; a 1080 px target
     * renders 1080 px wide. renderPage waits for the executor, so this call blocks until the page
     * is drawn.
     */
    override fun decode(source: PdfPage, width: Int, height: Int, options: Options) =
      BitmapResource.obtain(source.adapter.renderPage(source.index, if (width == Target.SIZE_ORIGINAL) 0 else width), bitmapPool)
  }
}
