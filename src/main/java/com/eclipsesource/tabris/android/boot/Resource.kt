/*
 * Load states: Success and Failure are terminal, while Loading only reports a status text.
 */
package com.eclipsesource.tabris.android.boot

sealed class Resource<T>(val terminal: Boolean = false) {
  data class Success<T>(val data: T) : Resource<T>(true)
  data class Failure<T>(val code: Int, val message: String) : Resource<T>(true)
  data class Loading<T>(val status: String) : Resource<T>()
}
