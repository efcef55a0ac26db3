/*
 * Forwards print requests to the system PrintManager and wraps each returned job in a
 * TabrisPrintJob, which reads that job's current state on demand.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager

open class TabrisPrintService(private val printManager: PrintManager) {

    open fun print(jobName: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): TabrisPrintJob =
        TabrisPrintJob(printManager.print(jobName, adapter, attributes))
}
