/*
 * Exposes the user-set device name from global settings, read on each query; below API 25 (N_MR1)
 * the value is always null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.os.Build
import android.provider.Settings
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope

class NameProperty(private val scope: Scope) : AnyProperty<Device>(
    name = "name",
    getter = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Settings.Global.getString(scope.context.contentResolver, Settings.Global.DEVICE_NAME)
        } else {
            null
        }
    }
)
