/*
 * Actions passed to close listeners; Launch carries a URI string.
 */
package com.eclipsesource.tabris.android

sealed class SubsequentAction {
  data class Launch(val uri: String) : SubsequentAction()
}
