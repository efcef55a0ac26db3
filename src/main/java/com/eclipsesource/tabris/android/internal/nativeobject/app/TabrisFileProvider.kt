/*
 * A FileProvider subclass that adds nothing to the library behavior.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import androidx.core.content.FileProvider

class TabrisFileProvider : FileProvider()
