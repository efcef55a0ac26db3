/*
 * Wraps the AndroidX BiometricPrompt so script code can check whether authentication is available
 * and then run it. Authentication tracks one prompt at a time. authenticate cancels the previous
 * prompt, then builds a new one bound to the activity or its topmost fragment, builds its
 * PromptInfo from AuthenticateOptions, and starts it. AuthCallback turns the outcome into a status
 * map and hands it to the V8 function through callAndClose. The availability check and the prompt
 * use the same authenticator mask.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.authentication

import android.annotation.SuppressLint
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.AuthenticationCallback
import androidx.biometric.BiometricPrompt.AuthenticationResult
import androidx.biometric.BiometricPrompt.ERROR_CANCELED
import androidx.biometric.BiometricPrompt.ERROR_LOCKOUT
import androidx.biometric.BiometricPrompt.ERROR_LOCKOUT_PERMANENT
import androidx.biometric.BiometricPrompt.ERROR_NEGATIVE_BUTTON
import androidx.biometric.BiometricPrompt.ERROR_NO_BIOMETRICS
import androidx.biometric.BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt.ERROR_USER_CANCELED
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.v8.V8Function

class Authentication(private val scope: ActivityScope) {

  /**
   * The prompt started by the last authenticate call, or null after cancel; only this prompt is
   * cancelled on the next call.
   */
  private var biometricPrompt: BiometricPrompt? = null

  /**
   * True only when BiometricManager reports BIOMETRIC_SUCCESS for the mask; any other status, such
   * as no hardware or nothing enrolled, yields false.
   */
  fun canAuthenticate(allowCredentials: Boolean = AuthenticateOptions.allowCredentialsDefault) = BiometricManager
    .from(scope.context)
    .canAuthenticate(getAuthenticators(allowCredentials)) == BiometricManager.BIOMETRIC_SUCCESS

  fun authenticate(options: AuthenticateOptions, onResult: V8Function) {
    // Cancelling first keeps a replaced prompt from running alongside the new one.
    cancel()
    biometricPrompt = createPrompt(onResult)
    biometricPrompt?.authenticate(createPromptInfo(options))
  }

  @SuppressLint("VisibleForTests")
  internal fun createPrompt(onResult: V8Function): BiometricPrompt? {
    val context = scope.context
    val executor = ContextCompat.getMainExecutor(context)
    val callback = AuthCallback(scope, onResult)

    // attach to the topmost fragment if there is one, otherwise to the activity
    return scope.activity.supportFragmentManager.fragments.lastOrNull()
      ?.let { BiometricPrompt(it, executor, callback) }
      ?: BiometricPrompt(scope.activity, executor, callback)
  }

  @SuppressLint("VisibleForTests")
  private fun createPromptInfo(options: AuthenticateOptions) = BiometricPrompt.PromptInfo.Builder().apply {
    // Without a title, the app's name resource is shown.
    setTitle(options.title ?: ThemeUtil.getAppNameResId(scope.context).let { scope.context.getString(it) })
    setSubtitle(options.subtitle)
    setDescription(options.message)
    setAllowedAuthenticators(getAuthenticators(options.allowCredentials))
    setConfirmationRequired(options.confirmationRequired)
    // The negative button is set only when device credentials are excluded, because the AndroidX
    // builder rejects a negative button combined with DEVICE_CREDENTIAL and requires one without
    // it.
    if (!options.allowCredentials) {
      setNegativeButtonText(scope.context.getString(android.R.string.cancel))
    }
  }.build()

  fun cancel() {
    biometricPrompt?.cancelAuthentication()
    biometricPrompt = null
  }

  /**
   * Example: allowCredentials true gives BIOMETRIC_WEAK or DEVICE_CREDENTIAL; false gives
   * BIOMETRIC_WEAK alone.
   */
  private fun getAuthenticators(allowCredentials: Boolean) = allowCredentials.takeIf { it }
    ?.let { BIOMETRIC_WEAK or DEVICE_CREDENTIAL }
    ?: BIOMETRIC_WEAK


  /**
   * Reports a prompt's final outcome to the script function; success and error both go through
   * callAndClose, while single failed attempts pass silently.
   */
  class AuthCallback(private val scope: ActivityScope, private val onResult: V8Function) : AuthenticationCallback() {

    override fun onAuthenticationSucceeded(result: AuthenticationResult) {
      onResult.callAndClose(scope, mapOf("status" to "success"))
    }

    override fun onAuthenticationFailed() {
      // single failed attempts are not reported
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
      // Both the system cancel and the prompt's own Cancel button map to "userCanceled"; permanent
      // lockout maps to "lockout", and temporary lockout maps to "limitExceeded".
      val status = when (errorCode) {
        ERROR_USER_CANCELED, ERROR_NEGATIVE_BUTTON -> "userCanceled"
        ERROR_CANCELED -> "canceled"
        ERROR_NO_BIOMETRICS -> "biometricsNotEnrolled"
        ERROR_NO_DEVICE_CREDENTIAL -> "credentialsNotEnrolled"
        ERROR_LOCKOUT_PERMANENT -> "lockout"
        ERROR_LOCKOUT -> "limitExceeded"
        else -> "error" // covers all other error codes
      }
      // The system's error text travels with every non-success status as "message".
      onResult.callAndClose(scope, mapOf("status" to status, "message" to errString))
    }

  }

  /**
   * Defaults come from the companion constants, which the handler and canAuthenticate also use for
   * missing values.
   */
  data class AuthenticateOptions(
    val title: String? = null,
    val subtitle: String? = null,
    val message: String? = null,
    val allowCredentials: Boolean = allowCredentialsDefault,
    val confirmationRequired: Boolean = confirmationRequiredDefault
  ) {

    companion object {
      const val allowCredentialsDefault = true
      const val confirmationRequiredDefault = true
    }

  }

}
