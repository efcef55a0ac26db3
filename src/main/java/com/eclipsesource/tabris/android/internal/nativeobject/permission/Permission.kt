/*
 * Reports and requests Android runtime permissions for a script-side caller, always answering with
 * a single "status" entry. getAuthorizationStatus checks the manifest and the system grant state,
 * then uses the stored set of previously denied permissions and the rationale flag to choose
 * "undetermined", "declined", "denied" or "granted". requestAuthorization registers a one-shot
 * result callback under a unique key and launches the system dialog. Its callback,
 * handleAuthResult, updates the stored denied set and then reports the recomputed status. Both
 * public methods throw IllegalArgumentException when a permission is not declared in the manifest.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.v8.V8Function
import java.util.UUID

class Permission(
  private val scope: ActivityScope,
  private val activityResultRegistry: ActivityResultRegistry = scope.activity.activityResultRegistry
) {

  fun getAuthorizationStatus(permissions: Array<String>): Map<String, String> {
    requirePermissionEntriesInManifest(permissions)
    // The whole set counts as unauthorized if any one permission is denied, so CAMERA granted plus
    // RECORD_AUDIO denied still gives a non-granted status.
    val isUnauthorized = permissions.any { permission ->
      ContextCompat.checkSelfPermission(
        scope.context,
        permission
      ) == PackageManager.PERMISSION_DENIED
    }
    return mapOf(
      "status" to when {
        // Never-denied permissions report "undetermined"; once any of the requested permissions is
        // in the stored denied set, the status is "declined" or "denied".
        isUnauthorized && !anyPreviouslyDenied(permissions) -> "undetermined"
        // This is reached only when some requested permission is in the stored denied set, so the
        // system still offering a rationale means "declined" and no rationale means "denied".
        isUnauthorized && anyShouldShowRational(permissions) -> "declined"
        isUnauthorized -> "denied"
        else -> "granted"
      }
    )
  }

  private fun anyShouldShowRational(permissions: Array<String>): Boolean {
    return permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(scope.activity, it) }
  }

  private fun anyPreviouslyDenied(permissions: Array<String>): Boolean {
    return permissions.any { it in scope.preferences.deniedPermissions }
  }

  fun requestAuthorization(permissions: Array<String>, onResult: V8Function) {
    requirePermissionEntriesInManifest(permissions)
    var activityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    // The random UUID gives each request its own registry key, so overlapping requests do not
    // share a callback. The variable is assigned before any result can arrive, which lets the
    // callback unregister its own launcher.
    activityResultLauncher = activityResultRegistry.register(
      "requestMultiplePermissions-${UUID.randomUUID()}", ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionResult ->
      handleAuthResult(permissions, permissionResult, onResult)
      // the registry keeps the callback until it is unregistered explicitly
      activityResultLauncher?.unregister()
    }.apply { launch(permissions) }
  }

  private fun handleAuthResult(
    requestedPermissions: Array<String>,
    permissionResult: Map<String, Boolean>,
    onResult: V8Function
  ) {
    // An empty result map is treated as cancellation, so the callback gets an error object instead
    // of a status.
    if (permissionResult.isEmpty()) {
      onResult.callAndClose(scope, mapOf("error" to "User cancelled the permission request"))
    } else {
      val prevDeniedPermissions = scope.preferences.deniedPermissions.toMutableSet()
      scope.preferences.deniedPermissions =
        prevDeniedPermissions.apply {
          // Granted permissions leave the stored denied set and refused ones join it, so a
          // permission granted later no longer counts as previously denied.
          removeAll(permissionResult.filterValues { grantRequestResult -> grantRequestResult }.keys)
          addAll(permissionResult.filterValues { grantRequestResult -> !grantRequestResult }.keys)
        }
      // The status is recomputed from the live system state for the requested permissions rather
      // than taken from the result map.
      onResult.callAndClose(scope, getAuthorizationStatus(requestedPermissions))
    }
  }

  private fun requirePermissionEntriesInManifest(permissions: Array<String>) {
    val context = scope.context
    val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
    // A null array is treated as no declared permissions, so every requested permission then fails
    // the check.
    val requestedPermissions = info.requestedPermissions?.toSet() ?: emptySet()
    val notRequestedPermissions = permissions.subtract(requestedPermissions)
    if (notRequestedPermissions.isNotEmpty()) {
      throw IllegalArgumentException(
        "To handle the permissions $notRequestedPermissions they have to be listed in the " +
          "<uses-permissions> element of the AndroidManifest.xml"
      )
    }
  }
}
