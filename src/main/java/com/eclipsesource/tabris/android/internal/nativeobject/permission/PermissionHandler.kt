/*
 * Exposes Permission to the script side as the "tabris.Permission" type and creates a new
 * Permission for each created object. Method calls are dispatched by name. Category names such as
 * "camera" are first expanded into their Android permission lists, and unknown methods return
 * null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.permission

import android.Manifest
import android.os.Build
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.v8.V8Object

class PermissionHandler(
  private val scope: ActivityScope
) : ObjectHandler<Permission> {

  /**
   * Maps script-side category names to permission lists. A name missing from this map is not
   * rejected here; it passes through unchanged and is then checked against the manifest by
   * Permission.
   */
  private val categories = mapOf(
    "calendar" to listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    "callLog" to listOf(
      Manifest.permission.READ_CALL_LOG,
      Manifest.permission.WRITE_CALL_LOG,
      Manifest.permission.PROCESS_OUTGOING_CALLS
    ),
    "camera" to listOf(Manifest.permission.CAMERA),
    "contacts" to listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS),
    "location" to listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
    "microphone" to listOf(Manifest.permission.RECORD_AUDIO),
    "phone" to mutableListOf(
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.CALL_PHONE,
      Manifest.permission.ADD_VOICEMAIL,
      Manifest.permission.USE_SIP
    ).apply {
      // These two permissions are added only on API level O and later, so the "phone" category
      // expands differently depending on the device.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        addAll(listOf(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ANSWER_PHONE_CALLS))
      }
    },
    "sensors" to listOf(Manifest.permission.BODY_SENSORS),
    "sms" to listOf(
      Manifest.permission.SEND_SMS,
      Manifest.permission.RECEIVE_SMS,
      Manifest.permission.READ_SMS,
      Manifest.permission.RECEIVE_WAP_PUSH,
      Manifest.permission.RECEIVE_MMS
    ),
    "storage" to listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
  )

  override val type = "tabris.Permission"
  override fun create(id: String, properties: V8Object) = Permission(scope)
  override fun call(permission: Permission, method: String, properties: V8Object): Any? {
    // requestAuthorization returns Unit, so its outcome reaches the script only through the
    // onResult function.
    return when (method) {
      "getAuthorizationStatus" -> permission.getAuthorizationStatus(properties.getPermissions())
      "requestAuthorization" -> permission.requestAuthorization(
        properties.getPermissions(), properties.getUnmanagedFunction(scope, "onResult")
      )
      else -> null
    }
  }

  // Expands category names into their Android permissions, other entries are passed through
  private fun V8Object.getPermissions(): Array<String> {
    // Inside this extension the receiver is the V8Object, so the handler's map is referenced
    // explicitly.
    val categories = this@PermissionHandler.categories
    val permissions = getArray("permissions").let { array -> Array(array.length()) { array.get(it) as String } }
    // For example, ["camera", "android.permission.READ_SMS"] becomes [CAMERA, READ_SMS]. Order
    // follows the input and duplicates are kept.
    return permissions.flatMap { categories[it] ?: listOf(it) }.toTypedArray()
  }
}
