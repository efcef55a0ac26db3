/*
 * Supplies the rows of a command history drop-down: setItems keeps a list for searching and shows
 * it reversed, and getView binds each row's text and two click callbacks. CommandFilter narrows
 * the rows to stored entries containing the typed text. It writes the shared suggestions list on
 * the filter's worker pass, and publishResults then replaces the shown rows.
 */
package com.eclipsesource.tabris.android.devtools.console

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsCommandHistoryEntryBinding

class CommandHistoryAdapter(context: Context) : ArrayAdapter<String>(context, 0), Filterable {
    /**
     * Unreversed copy of the last list given to setItems; the filter searches this, not the
     * displayed rows.
     */
    private var items = emptyList<String>()
    private val commandFilter = CommandFilter()
    /**
     * Filled by performFiltering and kept between passes, so an empty or null constraint
     * republishes the previous matches.
     */
    private val suggestions = ArrayList<String>()
    private val inflater = LayoutInflater.from(context)
    var onCommandClick: ((String) -> Unit)? = null
    var onUseCommandClick: ((String) -> Unit)? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): LinearLayout {
        val viewBinding = getViewBinding(convertView)
        // Listeners are set on every bind so a recycled row calls back with its current command,
        // not the one it showed before.
        getItem(position)?.run {
            viewBinding.devtoolsCommandHistoryText.text = this
            viewBinding.devtoolsCommandHistoryText.setOnClickListener { onCommandClick?.invoke(this) }
            viewBinding.devtoolsCommandHistoryUseCommand.setOnClickListener { onUseCommandClick?.invoke(this) }
        }
        return viewBinding.root
    }

    private fun getViewBinding(convertView: View?): DevtoolsCommandHistoryEntryBinding = convertView?.run { DevtoolsCommandHistoryEntryBinding.bind(this) }
            ?: DevtoolsCommandHistoryEntryBinding.inflate(inflater).also {
        // Only freshly inflated rows get the monospace face; recycled rows already carry it.
        it.devtoolsCommandHistoryText.typeface = Typeface.MONOSPACE
    }

    // Most recent commands are shown first
    fun setItems(items: List<String>) {
        // Copied so later changes to the caller's list do not alter what the filter searches.
        this.items = items.toList()
        clear()
        addAll(items.reversed())
    }

    override fun getFilter(): CommandFilter = commandFilter

    inner class CommandFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            if (constraint.isNullOrEmpty().not()) {
                suggestions.clear()
                items.forEach {
                    // Case-insensitive substring match, e.g. "LOG" matches "console.log(1)".
                    if (it.contains(constraint!!, true)) {
                        suggestions.add(it)
                    }
                }
            }

            // A copy is published, so the next pass may refill the list while the UI reads it.
            values = this@CommandHistoryAdapter.suggestions.toMutableList()
            count = this@CommandHistoryAdapter.suggestions.size
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // With zero matches the displayed rows stay as they were instead of emptying; matches
            // are shown reversed, like in setItems.
            if (results?.count ?: 0 > 0) {
                clear()
                addAll((results?.values as MutableCollection<String>).reversed())
                notifyDataSetChanged()
            }
        }
    }
}
