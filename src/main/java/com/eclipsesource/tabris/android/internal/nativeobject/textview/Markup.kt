/*
 * Turns a markup string into styled text. The string is parsed as XML and walked recursively,
 * building text into SpannableStringBuilders, and each supported element attaches spans over its
 * own content only. The textColor and font attributes are resolved by calling encodeColor and
 * encodeFont on the first App object found in the scope's registry. Unsupported tags stay visible
 * as literal text, and the result is returned as an immutable SpannedString.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.call
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser

/**
 * Only these tag names become spans; applySpans reprints any other element's tag around its
 * content.
 */
private val supportedTags = listOf(
  "span",
  "a",
  "del",
  "ins",
  "b",
  "i",
  "strong",
  "em",
  "big",
  "small"
)

fun String.processMarkup(scope: Scope): SpannedString {
  val document = Jsoup.parse(this, "", Parser.xmlParser())
  val spannableString = generateSpannableString(scope, document, SpannableStringBuilder())
  return SpannedString.valueOf(spannableString)
}

/**
 * Each child is built into its own fresh builder, so spans set on it from index 0 cover just that
 * child before it is appended. For "<b>a</b>c", "a" gets bold over 0..1, then "c" is appended
 * unstyled.
 */
private fun generateSpannableString(scope: Scope, node: Node, ssb: SpannableStringBuilder): SpannableStringBuilder {
  if (node is TextNode) return ssb.append(node.text())
  val nodes = node.childNodes()

  nodes.forEach { generateSpannableString(scope, it, SpannableStringBuilder()).apply { ssb.append(this) } }
  // Elements with no text get no spans. A "br" has no children, so its builder is empty and it
  // falls through to the newline branch.
  if (ssb.isNotEmpty() && node is Element) {
    applySpans(scope, node, ssb);
  } else if (node.nodeName() == "br") ssb.insert(0, "\n")
  return ssb
}

/**
 * Applies the spans of a supported tag to the whole builder.
 * Unsupported tags are rendered as literal text around the content.
 */
private fun applySpans(scope: Scope, element: Element, ssb: SpannableStringBuilder) {
  val tag = element.tagName()
  // The parsed document itself reports "#root"; skipping it keeps the whole text from being
  // wrapped in literal tags.
  if (tag == "#root") return
  if (tag !in supportedTags) {
    // For example, "<foo>x</foo>" renders as the text "<foo>x</foo>".
    ssb.insert(0, "<$tag>")
    ssb.append("</$tag>")
  } else {
    // Exclusive bounds stop the span from growing when a parent later inserts literal tag text or
    // a newline at its edges.
    getSpanListFromTag(scope, element).forEach { ssb.setSpan(it, 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
  }
}

private fun getSpanListFromTag(scope: Scope, element: Element) = mutableListOf<Any>().apply {
  // The tag's own span comes first, then attribute spans, so "span" contributes only textColor and
  // font styling.
  when (element.tag().name) {
    "b", "strong" -> add(StyleSpan(Typeface.BOLD))
    "i", "em" -> add(StyleSpan(Typeface.ITALIC))
    "small" -> add(RelativeSizeSpan(0.8f))
    "big" -> add(RelativeSizeSpan(1.25f))
    "a" -> add(URLSpan(element.attr("href")))
    "del" -> add(StrikethroughSpan())
    "ins" -> add(UnderlineSpan())
  }
  addAll(getStyleAttributeSpans(scope, element))
}

private fun getStyleAttributeSpans(scope: Scope, element: Element) = mutableListOf<Any>().apply {
  // A missing attribute reads as empty and yields no span.
  addIfNotNull(getSpanForTextColor(scope, element.attr("textColor")))
  addAllIfNotNull(getSpansForFont(scope, element.attr("font")))
}

private fun getSpanForTextColor(scope: Scope, value: String?): ForegroundColorSpan? {
  if (value.isNullOrEmpty()) return null
  // If there is no App object, or the call does not return a V8Array, the color is silently
  // dropped.
  val handler = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
  val encoded = handler?.encodeColor?.run { call(scope, value) as? V8Array }
  return encoded?.let { ForegroundColorSpan(it.toColorInt()) }
}

private fun getSpansForFont(scope: Scope, value: String?): MutableList<Any>? {
  if (value.isNullOrEmpty()) return null
  val handler = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
  val encoded = handler?.encodeFont?.run { call(scope, value) as? V8Object }
  // A font that cannot be encoded produces no spans at all.
  val font = encoded?.let { Font.Factory.fromV8Object(it) } ?: return null
  return mutableListOf<Any>().apply {
    add(getCustomTypefaceSpan(scope, font))
    // The typeface span is always added; a size span is added only when the font specifies a size.
    addIfNotNull(getAbsoluteSizeSpan(font))
  }
}

private fun <E: Any> MutableList<E>.addIfNotNull(element: E?) {
  if (element != null) add(element)
}

private fun <E: Any> MutableList<E>.addAllIfNotNull(elements: Collection<E>?) {
  if (elements != null) addAll(elements)
}

private fun getAbsoluteSizeSpan(font: Font): AbsoluteSizeSpan? {
  val size = font.size ?: return null
  // The true flag makes the span read the size in density-independent pixels.
  return AbsoluteSizeSpan(size, true)
}

private fun getCustomTypefaceSpan(scope: Scope, font: Font): CustomTypefaceSpan {
  val typeface = TextUtil.getTypefaceFromFont(scope, font)
  return CustomTypefaceSpan(typeface)
}
