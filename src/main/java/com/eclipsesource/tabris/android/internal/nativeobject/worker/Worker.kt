package com.eclipsesource.tabris.android.internal.nativeobject.worker

/**
 * A JS worker: the native side of the scope it runs in (Scope.parentWorker).
 */
class Worker
