/*
 * Connects the script type "tabris.Authentication" to Authentication objects. create makes one per
 * script object. call dispatches the method names, reading the arguments from V8 properties and
 * filling gaps with AuthenticateOptions defaults. destroy cancels any running prompt.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.authentication

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.tabris.android.internal.nativeobject.authentication.Authentication.AuthenticateOptions
import com.eclipsesource.v8.V8Object

open class AuthenticationHandler(private val scope: ActivityScope) : ObjectHandler<Authentication> {

  override val type = "tabris.Authentication"

  override fun create(id: String, properties: V8Object) = Authentication(scope)

  /**
   * Only canAuthenticate yields a Boolean; authenticate and cancel return Unit, and unknown method
   * names return null.
   */
  override fun call(authentication: Authentication, method: String, properties: V8Object) = when (method) {
    "canAuthenticate" -> {
      // A missing allowCredentials falls back to the shared default of true.
      val allowCredentials = properties.getBooleanOrNull("allowCredentials")
        ?: AuthenticateOptions.allowCredentialsDefault
      authentication.canAuthenticate(allowCredentials)
    }
    "authenticate" -> authentication.authenticate(
      properties.getAuthenticationOptions("options"),
      properties.getUnmanagedFunction(scope, "onResult")
    )
    "cancel" -> authentication.cancel()
    else -> null
  }

  /**
   * Reads the nested options object; each absent field takes its default, and an absent object
   * gives AuthenticateOptions() unchanged. Example: {title: "Pay"} gives title "Pay", null
   * subtitle and message, and both flags true.
   */
  private fun V8Object.getAuthenticationOptions(property: String) =
    getObjectOrNull(property)
      ?.let {
        AuthenticateOptions(
          title = it.getStringOrNull("title"),
          subtitle = it.getStringOrNull("subtitle"),
          message = it.getStringOrNull("message"),
          allowCredentials = it.getBooleanOrNull("allowCredentials")
            ?: AuthenticateOptions.allowCredentialsDefault,
          confirmationRequired = it.getBooleanOrNull("confirmationRequired")
            ?: AuthenticateOptions.confirmationRequiredDefault
        )
      }
      ?: AuthenticateOptions()

  /**
   * Cancels any prompt still showing when the script object is disposed.
   */
  override fun destroy(authentication: Authentication) {
    authentication.cancel()
  }

}
