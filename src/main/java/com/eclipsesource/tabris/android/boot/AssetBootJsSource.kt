/*
 * Reads boot scripts from APK assets for requests based on the android_asset file URL. Files are
 * tried in request order: each gets a Loading, then either a 404 Failure if absent, or a Success
 * holding that single script, which ends the flow.
 */
package com.eclipsesource.tabris.android.boot

import android.content.Context
import com.eclipsesource.tabris.android.internal.ktx.exists
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okio.buffer
import okio.source
import java.net.URI

class AssetBootJsSource(
  private val context: Context
) : BootJsSource<Resource<BootJsResponse>>() {

  private val androidAssetUri = "file:///android_asset/"

  override fun supports(request: BootJsRequest) = request.baseUri.startsWith(androidAssetUri)

  override fun load(request: BootJsRequest): Flow<Resource<BootJsResponse>> = flow {
    request.files.forEach { file ->
      emit(Resource.Loading("Loading $file"))
      val assetFile = URI(file.removePrefix(androidAssetUri)).normalize().toString()
      if (context.assets.exists(assetFile)) {
        context.assets.open(assetFile).use { fileStream ->
          val encodedBootJs = fileStream.source().buffer().readUtf8()
          emit(Resource.Success(BootJsResponse(request.baseUri, listOf(BootScript(file, encodedBootJs)))))
        }
        return@flow
      }
      emit(Resource.Failure(404, "Could not load boot.js from $request."))
    }
  }
}
