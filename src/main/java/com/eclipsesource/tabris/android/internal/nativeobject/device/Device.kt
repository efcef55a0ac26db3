/*
 * Singleton that DeviceHandler returns for every created device object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

object Device
