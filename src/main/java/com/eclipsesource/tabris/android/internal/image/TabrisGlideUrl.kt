/*
 * A GlideUrl that carries the Scope whose HTTP client fetches it.
 */
package com.eclipsesource.tabris.android.internal.image

import com.bumptech.glide.load.model.GlideUrl
import com.eclipsesource.tabris.android.Scope

internal class TabrisGlideUrl(val scope: Scope, url: String) : GlideUrl(url)
