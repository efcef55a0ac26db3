/*
 * Runs an action once a runtime permission is held. If it is already granted, the action runs at
 * once. If it was never requested, the system asks for it. If it was requested before, a dialog
 * either explains the need and asks again or, when the system would no longer show its request,
 * sends the user to the app settings. The set of denied permissions in the scope preferences is
 * what separates the second case from the third.
 */
package com.eclipsesource.tabris.android.devtools

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.UUID

internal class PermissionHandler(private val scope: ActivityScope) {
    fun withPermission(
        permission: String,
        rationalDialogMessage: Int,
        permissionDialogMessage: Int,
        action: () -> Unit,
    ) {
        // Checked on every call, so a permission granted later in the settings is picked up
        // without touching the stored set.
        if (ContextCompat.checkSelfPermission(scope.context, permission) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else if (scope.preferences.deniedPermissions.contains(permission)) {
            // Being in the set only means the permission was requested before; the grant check
            // above has already failed.
            handlePermissionRational(
                permission,
                action,
                rationalDialogMessage,
                permissionDialogMessage
            )
        } else {
            requestPermission(permission, action)
        }
    }

    private fun handlePermissionRational(
        permission: String,
        action: () -> Unit,
        rationalDialogMessage: Int,
        permissionDialogMessage: Int,
    ) {
        // The system returns false here after a permanent denial, when a new request would show no
        // dialog, so the settings page is the only place left to grant it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(scope.activity, permission)) {
            showRationalDialog(permission, action, rationalDialogMessage)
        } else {
            showPermissionDeniedDialog(permissionDialogMessage)
        }
    }

    private fun showRationalDialog(
        permission: String,
        action: () -> Unit,
        message: Int,
    ) {
        // Granting from this dialog sends a new request, and the action runs only if that request
        // is granted.
        MaterialAlertDialogBuilder(scope.context)
            .setMessage(message)
            .setPositiveButton(R.string.devtools_permissions_rational_grant_permission) { _, _ ->
                requestPermission(permission, action)
            }
            .setNegativeButton(R.string.devtools_permissions_dialog_cancel, null)
            .show()
    }

    private fun showPermissionDeniedDialog(message: Int) {
        MaterialAlertDialogBuilder(scope.context)
            .setMessage(message)
            .setPositiveButton(R.string.devtools_permissions_denied_open_settings) { _, _ ->
                openSettings(scope)
            }
            .setNegativeButton(R.string.devtools_permissions_dialog_cancel, null)
            .show()
    }

    /**
     * Opens the system details page for this app's own package, where permissions can be changed.
     */
    private fun openSettings(scope: ActivityScope) {
        scope.activity.startActivity(
            Intent(
                ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", scope.context.packageName, null),
            )
        )
    }

    private fun requestPermission(permission: String, action: () -> Unit) {
        // The permission is recorded before the request and whatever its result, so the set holds
        // every permission ever requested, granted ones included.
        scope.preferences.deniedPermissions =
            scope.preferences.deniedPermissions
                .toMutableSet()
                .apply { add(permission) }
        // The action runs only on grant. A denial does nothing here and is handled by the next
        // call through the denied set. The registry takes a request while the activity is resumed,
        // which registerForActivityResult refuses; the callback unregisters it again.
        var launcher: ActivityResultLauncher<String>? = null
        // A random key keeps each request's registration separate in the registry. launcher is
        // assigned before launch runs, so the callback sees it set.
        launcher = scope.activity.activityResultRegistry.register("devtools-permission-${UUID.randomUUID()}", ActivityResultContracts.RequestPermission()) { granted ->
            launcher?.unregister()
            if (granted) action()
        }.apply { launch(permission) }
    }
}
