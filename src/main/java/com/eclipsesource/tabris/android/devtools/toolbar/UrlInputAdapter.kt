/*
 * Fills a list with URLs and colors each one with beautifyUri. A tap on a row's text goes to
 * onUrlClick, and a tap on its use button goes to onUseUrlClick; either does nothing while its
 * callback is null.
 */
package com.eclipsesource.tabris.android.devtools.toolbar

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView.BufferType.SPANNABLE
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsUrlInputEntryBinding

class UrlInputAdapter(context: Context, items: List<String>) : ArrayAdapter<String>(context, 0, items) {

    private val inflater = LayoutInflater.from(context)
    var onUrlClick: ((String) -> Unit)? = null
    var onUseUrlClick: ((String) -> Unit)? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) = getViewBinding(convertView).apply {
        getItem(position)?.let { item ->
            devtoolsUrlInputText.setText(SpannableStringBuilder(item).beautifyUri(), SPANNABLE)
            devtoolsUrlInputText.setOnClickListener { onUrlClick?.invoke(item) }
            devtoolsUrlInputUseUrl.setOnClickListener { onUseUrlClick?.invoke(item) }
        }
    }.root

    /**
     * A recycled row binds to its existing view, and otherwise a new row is inflated.
     */
    private fun getViewBinding(convertView: View?) = convertView?.let { DevtoolsUrlInputEntryBinding.bind(it) }
        ?: DevtoolsUrlInputEntryBinding.inflate(inflater)
}
