package com.eclipsesource.tabris.android.internal.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * Glide's processor makes GlideApp, GlideRequests and GlideRequest from this module. Remote images
 * (TabrisGlideUrl) load through the scope's OkHttp client instead of Glide's own URL loader.
 */
@GlideModule
class TabrisGlideModule : AppGlideModule() {

  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    // Prepending puts this loader ahead of any other registered for TabrisGlideUrl.
    registry.prepend(TabrisGlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.factory())
  }

  /**
   * Glide then reads no modules from the manifest; this annotated module is the whole
   * configuration.
   */
  override fun isManifestParsingEnabled() = false
}
