package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJobInfo
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.v8.V8Function
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 Native type for the JS object `Printer`.
 */
open class Printer(private val scope: Scope,
              private val printService: TabrisPrintService,
              private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()) {

    open fun print(jobName: String, adapter: PrintDocumentAdapter, onResult: V8Function, onError: V8Function) {
        // Every job is requested in monochrome.
        val attributes = PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).build()
        monitorPrintJob(printService.print(jobName, adapter, attributes), onResult, onError)
    }

    private fun monitorPrintJob(printJob: TabrisPrintJob, onResult: V8Function, onError: V8Function) {
        // Polls the job state every 500 ms from the start; states other than the three below keep
        // polling. Each job holds its own poll task, so a second job never takes over the first
        // one's; the lock keeps a first poll from reading the task before it is assigned.
        var scheduledFuture: ScheduledFuture<*>? = null
        synchronized(printJob) {
            scheduledFuture = executor.scheduleAtFixedRate({
                synchronized(printJob) {
                    when (printJob.state) {
                        PrintJobInfo.STATE_COMPLETED -> callAndCancel(scheduledFuture, onResult, "completed")
                        PrintJobInfo.STATE_FAILED -> callAndCancel(scheduledFuture, onError, "Printing failed")
                        PrintJobInfo.STATE_CANCELED -> callAndCancel(scheduledFuture, onResult, "canceled")
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Cancels polling before calling back so the result is delivered once per terminal state.
     */
    private fun callAndCancel(scheduledFuture: ScheduledFuture<*>?, function: V8Function, message: String) {
        scheduledFuture?.cancel(true)
        function.callAsyncAndClose(scope, message)
    }

    /**
     * Stops the poll thread of this printer, with any job still polled.
     */
    fun destroy() {
        executor.shutdown()
    }
}
