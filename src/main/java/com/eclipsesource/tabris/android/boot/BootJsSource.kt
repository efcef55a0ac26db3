/*
 * A contract for boot script loaders; the loader checks supports before it calls load.
 */
package com.eclipsesource.tabris.android.boot

import kotlinx.coroutines.flow.Flow

abstract class BootJsSource<T> {

  abstract fun supports(request: BootJsRequest): Boolean

  abstract fun load(request: BootJsRequest): Flow<Resource<BootJsResponse>>
}
