/*
 * Shows text either as given or as processed markup, and keeps the last raw text so that toggling
 * markupEnabled re-renders it. When markup gives non-empty text and links are clickable, a link
 * movement method reports each link tap to the remote object as a "tapLink" event with its url.
 * Touches are consumed when a ripple foreground is present or a link highlight span is still
 * attached to the text.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannedString
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.google.android.material.textview.MaterialTextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod

private const val BETTER_LINK_MOVEMENT_METHHOD_CLICK_RIPPLE = R.id.bettermovementmethod_highlight_background_span

open class TabrisTextView(val scope: ActivityScope) : MaterialTextView(scope.activity), FocusTarget {

  override val registeredObject: View? = null
  override var keepFocus: Boolean = false

  /**
   * The last raw text passed to setTextWithMarkup, kept so that a later markupEnabled change can
   * render it again. It is null until text is first set.
   */
  private var originalText: CharSequence? = null

  init {
    gravity = Gravity.CENTER_VERTICAL
  }

  var markupEnabled: Boolean = false
    set(value) {
      field = value
      // Renders the stored raw text again so the new mode takes effect at once. If no text was set
      // yet, the view shows empty text.
      setTextWithMarkup(originalText)
    }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(
      unconstrainWidthSpec(widthMeasureSpec),
      unconstrainHeightSpec(heightMeasureSpec)
    )
  }

  open fun setTextWithMarkup(text: CharSequence?) {
    originalText = text
    if (markupEnabled) {
      setText(enableMarkup(text), TextView.BufferType.SPANNABLE)
    } else {
      setText(text ?: "")
    }
  }

  private fun enableMarkup(text: CharSequence?): SpannedString {
    // Only String input is processed. Any other CharSequence, including null or already spanned
    // text, becomes empty.
    val markdownText = if (text is String) text.processMarkup(scope)
                       else SpannedString("")
    // The link movement method is installed only when links are clickable and processing produced
    // visible text.
    if (linksClickable && markdownText.toString() != "") {
      movementMethod = BetterLinkMovementMethod.newInstance().setOnLinkClickListener { view, url ->
        scope.remoteObject(view)?.notify("tapLink", "url", url)
        // Returning true marks the link click as handled by this listener.
        true
      }
    }
    return markdownText
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The base handling always runs first, so movement methods see the event before the return
    // value is decided.
    super.onTouchEvent(event)
    // A ripple foreground consumes the touch event.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && foreground is RippleDrawable) {
      return true
    }
    if (movementMethod is BetterLinkMovementMethod) {
      // The link movement method keeps its highlight span under this tag. A span that is still in
      // the text, with a start of 0 or more, means a link press is active, so the event is
      // consumed.
      val linkRippleSpan : Any? = getTag(BETTER_LINK_MOVEMENT_METHHOD_CLICK_RIPPLE)
      return if (linkRippleSpan != null) {
        (text as? Spannable)?.getSpanStart(linkRippleSpan) ?: -1 >= 0
      } else {
        false
      }
    }
    return false
  }
}
