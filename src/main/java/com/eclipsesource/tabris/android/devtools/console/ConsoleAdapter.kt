/*
 * ConsoleAdapter holds up to maxLogSize log entries in arrival order and gives the RecyclerView a
 * level-filtered view of them. Every add, clear or filter change rebuilds the filtered list and
 * then notifies a full data change. Rows are bound from the filtered list only.
 */
package com.eclipsesource.tabris.android.devtools.console

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.eclipsesource.tabris.android.devtools.console.Console.LogEntry
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsConsoleEntryBinding
import com.eclipsesource.tabris.android.devtools.getLogLevelColor
import com.eclipsesource.tabris.android.devtools.getLogLevelDrawableRes
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel

class ConsoleAdapter(private val context: Context, private val maxLogSize: Int = 200) : RecyclerView.Adapter<ConsoleAdapter.EntryViewHolder>() {

    /**
     * A null filter shows every entry. Otherwise only levels that compare strictly greater than
     * the set level are kept. Setting the filter rebuilds the list at once.
     */
    var logLevelFilter: LogLevel? = null
        set(value) {
            field = value
            updateFilteredLogEntries()
        }

    private val logEntries = mutableListOf<LogEntry>()
    private var filteredLogEntries = listOf<LogEntry>()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    val items: List<LogEntry>
        get() = filteredLogEntries

    override fun getItemCount(): Int {
        return filteredLogEntries.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        val binding = DevtoolsConsoleEntryBinding.inflate(layoutInflater, parent, false)
        return EntryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        // Positions index the filtered list, not the full history.
        val entry = filteredLogEntries[position]
        holder.message.text = entry.message
        holder.message.setTextColor(entry.logLevel.getLogLevelColor(context))
        holder.icon.setImageResource(entry.logLevel.getLogLevelDrawableRes())
    }

    fun add(logEntry: LogEntry) {
        logEntries.add(logEntry)
        // Only one entry is removed per add. With the default of 200, the 201st add drops the
        // oldest entry, so the size stays at 200.
        if (logEntries.size > maxLogSize) {
            logEntries.removeAt(0)
        }
        updateFilteredLogEntries()
    }

    fun clear() {
        logEntries.clear()
        updateFilteredLogEntries()
    }

    private fun updateFilteredLogEntries() {
        val levelFilter = logLevelFilter
        // With no filter, the shown list is the live logEntries list itself. With a filter, it is
        // a new copy on each rebuild.
        filteredLogEntries = if (levelFilter == null) logEntries else logEntries.filter { it.logLevel > levelFilter }
        notifyDataSetChanged()
    }

    class EntryViewHolder(binding: DevtoolsConsoleEntryBinding) : RecyclerView.ViewHolder(binding.root) {
        var icon: ImageView = binding.devtoolsConsoleEntryIcon
        var message: MessageTextView = binding.devtoolsConsoleEntryMessage
    }
}
