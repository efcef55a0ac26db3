/*
 * Connects the OkHttp fetcher to Glide for TabrisGlideUrl models. Every such model is accepted and
 * gets a fresh fetcher, and the model itself serves as the cache key. The factory builds a loader
 * that holds no state, so teardown has nothing to release.
 */
package com.eclipsesource.tabris.android.internal.image

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

internal class OkHttpUrlLoader : ModelLoader<TabrisGlideUrl, InputStream> {

    override fun buildLoadData(model: TabrisGlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(model))
    }

    override fun handles(url: TabrisGlideUrl): Boolean {
        return true
    }

    companion object {

        fun factory(): ModelLoaderFactory<TabrisGlideUrl, InputStream> {
            return object : ModelLoaderFactory<TabrisGlideUrl, InputStream> {
                override fun build(multiFactory: MultiModelLoaderFactory): OkHttpUrlLoader {
                    return OkHttpUrlLoader()
                }

                override fun teardown() {}
            }
        }
    }
}
