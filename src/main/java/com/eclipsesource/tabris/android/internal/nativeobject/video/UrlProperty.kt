/*
 * Sets the video's source: null or empty clears it, a relative URL is resolved through the scope's
 * uriBuilder, and an absolute one is used as parsed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import android.net.Uri
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.StringProperty

class UrlProperty(private val scope: ActivityScope) : StringProperty<VideoHolder>("url", { holder, value ->
  holder.video?.uri = if (value.isNullOrEmpty()) {
    null
  } else {
    Uri.parse(value).run {
      if (isRelative) {
        scope.uriBuilder.build(value)
      } else {
        this
      }
    }
  }
})
