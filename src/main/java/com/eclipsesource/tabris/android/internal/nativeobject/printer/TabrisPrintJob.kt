/*
 * Reports a print job's state, giving STATE_FAILED when there is no job or no job info.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintJob
import android.print.PrintJobInfo

open class TabrisPrintJob(private val printJob: PrintJob?) {

    open val state: Int
        get() = printJob?.info?.state ?: PrintJobInfo.STATE_FAILED
}
