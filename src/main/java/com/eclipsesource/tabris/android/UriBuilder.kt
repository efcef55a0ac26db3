package com.eclipsesource.tabris.android

import android.content.res.AssetManager
import android.net.Uri
import java.io.IOException
import java.net.URI

open class UriBuilder(private val assetManager: AssetManager, private val baseUri: Uri, private val assetRootPath: Uri = Uri.parse("www")) {

  private val androidAssetUrl = "file:///android_asset/"

  fun build(pathSegment: String): Uri {
    return getUriFromAsset(pathSegment)
            ?: baseUri.buildUpon().appendEncodedPath(pathSegment).build().let { Uri.parse(normalizeFromBaseUri(it)) }
  }

  private fun getUriFromAsset(pathSegment: String): Uri? {
    val appAssetPath = assetRootPath.buildUpon().appendEncodedPath(pathSegment).build().toString()
    val appAsset = normalizeUri(appAssetPath).toString()
    return when {
      appAssetExists(appAsset) -> Uri.parse(androidAssetUrl).buildUpon().appendEncodedPath(appAsset).build()
      else -> null
    }
  }

  /**
   * Opens the asset and closes it at once. Any IOException, such as a missing file, yields false.
   */
  open fun appAssetExists(path: String) = try {
    assetManager.open(path).apply { close() }
    true
  } catch (e: IOException) {
    false
  }

  /**
   * For asset URLs the prefix is kept as is and only the path after it is normalized.
   */
  private fun normalizeFromBaseUri(uri: Uri): String {
    val uriString = uri.toString()
    return if (uriString.startsWith(androidAssetUrl)) {
      val path = uriString.substring(androidAssetUrl.length)
      val normalized = normalizeUri(path).toString()
      androidAssetUrl + normalized
    } else {
      normalizeUri(uriString).toString()
    }
  }

  private fun normalizeUri(uriString: String): URI {
    return URI.create(uriString).normalize()
  }
}
