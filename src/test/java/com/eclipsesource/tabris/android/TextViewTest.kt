/*
 * Checks that TextView properties and markup reach TabrisTextView. Each test boots a script that
 * creates 'tv', waits for the 'ready' line, and then reads the native view's text, spans, colors
 * and typeface. The spanned helper turns the spans of one type into the text they cover. The link
 * test lays the view out by hand and taps the middle of one link character. Another test sends
 * span attributes through the App's encodeColor and encodeFont.
 */
package com.eclipsesource.tabris.android

import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.internal.nativeobject.textview.CustomTypefaceSpan
import com.eclipsesource.tabris.android.internal.nativeobject.textview.TabrisTextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class TextViewTest {

  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  /**
   * 'ready' is appended after the script, so waiting for any console line means the script has run
   * to its end unless it printed earlier.
   */
  private fun launchTextView(name: String, script: String): Pair<ActivityController<MainActivity>, TabrisTextView> {
    val controller = launch(server.app(name, script + "\nconsole.print('log', 'ready');")) {
      consoleOutput().isNotEmpty()
    }
    return controller to textView(controller)
  }

  /**
   * getValue throws if 'tv' was not created, and the cast fails if the object is of another kind.
   */
  private fun textView(controller: ActivityController<MainActivity>) =
      scopeOf(controller).objectRegistry.registryById.getValue("tv").nativeObject as TabrisTextView

  /**
   * Gives the covered text of each span of the type in getSpans order; for example, a bold span
   * over "bold" gives ["bold"].
   */
  private fun Spanned.spanned(type: Class<*>) = getSpans(0, length, type).map {
    subSequence(getSpanStart(it), getSpanEnd(it)).toString()
  }

  @Test
  fun propertiesReachTheNativeView() {
    val (_, tv) = launchTextView("props", """
      tabris.nativeBridge.create('tv', 'tabris.TextView', {
        text: 'Hello', textColor: [255, 0, 0, 255], maxLines: 2, alignment: 'centerX',
        message: 'hint', lineSpacing: 1.5, selectable: true, includeFontPadding: false
      });
    """)

    // textColor [255, 0, 0, 255] is RGBA red, maxLines 2 also ellipsizes at the end, and 'centerX'
    // alignment shows up as Gravity.CENTER.
    assertEquals("Hello", tv.text.toString())
    assertEquals(Color.RED, tv.currentTextColor)
    assertEquals(2, tv.maxLines)
    assertEquals(TextUtils.TruncateAt.END, tv.ellipsize)
    assertEquals(Gravity.CENTER, tv.gravity)
    assertEquals("hint", tv.hint.toString())
    assertEquals(1.5f, tv.lineSpacingMultiplier, 0f)
    assertTrue(tv.isTextSelectable)
    assertFalse(tv.includeFontPadding)
  }

  @Test
  fun markupIsRenderedAsSpans() {
    val (_, tv) = launchTextView("markup", """
      tabris.nativeBridge.create('tv', 'tabris.TextView', {
        markupEnabled: true, text: 'a <b>bold</b> <a href="https://tabris.test/">link</a>'
      });
    """)

    // The tags are removed from the displayed text, and links also switch the movement method so
    // that they react to touches.
    val text = tv.text as Spanned
    assertEquals("a bold link", text.toString())
    assertEquals(listOf("bold"), text.spanned(StyleSpan::class.java))
    assertEquals(Typeface.BOLD, text.getSpans(0, text.length, StyleSpan::class.java).single().style)
    assertEquals(listOf("link"), text.spanned(URLSpan::class.java))
    assertEquals("https://tabris.test/", text.getSpans(0, text.length, URLSpan::class.java).single().url)
    assertTrue(tv.movementMethod is BetterLinkMovementMethod)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun tappingALinkNotifiesTapLink() {
    val (_, tv) = launchTextView("tap", """
      tabris.nativeBridge.create('tv', 'tabris.TextView', {
        markupEnabled: true, text: 'go <a href="https://tabris.test/x">there</a>'
      });
      tabris.on('tv', 'tapLink', function(event) { console.print('log', 'tapLink ' + event.url); });
    """)
    // laid out as a parent would, without attaching it to the window
    tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // A spec of UNSPECIFIED with size 0 lets the view size itself to its content, and layout then
    // builds the text Layout read below.
    tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    tv.layout(0, 0, tv.measuredWidth, tv.measuredHeight)
    val layout = tv.layout
    val text = tv.text as Spanned
    // In "go there" the link starts at index 3, so +2 targets the 'e' at index 5.
    val link = text.getSpanStart(text.getSpans(0, text.length, URLSpan::class.java).single()) + 2
    // x is the middle of that character's left and right edges, and y is the middle of the first
    // line. Both are shifted by the total padding, so layout coordinates become view coordinates.
    val x = tv.totalPaddingLeft + (layout.getPrimaryHorizontal(link) + layout.getPrimaryHorizontal(link + 1)) / 2
    val y = tv.totalPaddingTop + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f

    val time = SystemClock.uptimeMillis()
    // consumed while the link's highlight span is attached
    assertTrue(tv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0)))
    // The up event comes 50 ms after the down event, a short tap.
    tv.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    // Two lines are awaited, because the first one is 'ready'.
    runUntil { consoleOutput().size == 2 }

    assertEquals("LOG tapLink https://tabris.test/x", consoleOutput().last())
  }

  @Test
  fun fontIsAppliedThroughTextUtil() {
    val (_, tv) = launchTextView("font", """
      tabris.nativeBridge.create('tv', 'tabris.TextView', {
        font: {family: ['serif'], size: 24, weight: 'bold', style: 'italic'}
      });
    """)

    // Bold weight with italic style gives a BOLD_ITALIC typeface, and size 24 is in dip, so the
    // pixel size is 24 times the density.
    assertEquals(Typeface.BOLD_ITALIC, tv.typeface.style)
    assertEquals(24 * tv.resources.displayMetrics.density, tv.textSize, 0.01f)
  }

  // Rules

  @Test
  fun togglingMarkupRerendersTheLastText() {
    // The text contains tags, but with markup off it is shown literally.
    val (controller, tv) = launchTextView("toggle", """
      tabris.nativeBridge.create('tv', 'tabris.TextView', {text: '<b>x</b>'});
    """)
    assertEquals("<b>x</b>", tv.text.toString())

    val v8 = scopeOf(controller).bridge.v8
    // Switching markup on re-renders the stored text, and switching it off restores the raw
    // string; "on" and "off" only name the scripts.
    v8.executeScript("tabris.nativeBridge.set('tv', {markupEnabled: true});", "on")
    assertEquals("x", tv.text.toString())
    assertEquals(listOf("x"), (tv.text as Spanned).spanned(StyleSpan::class.java))

    v8.executeScript("tabris.nativeBridge.set('tv', {markupEnabled: false});", "off")
    assertEquals("<b>x</b>", tv.text.toString())
  }

  @Test
  fun unsupportedTagsStayLiteralAndBrBreaksTheLine() {
    val (_, tv) = launchTextView("tags", """
      tabris.nativeBridge.create('tv', 'tabris.TextView', {markupEnabled: true, text: 'a<br/><u>b</u>'});
    """)

    // <br/> becomes a line break, while <u> is not rendered and stays as literal text.
    assertEquals("a\n<u>b</u>", tv.text.toString())
  }

  @Test
  fun markupColorAndFontAttributesGoThroughTheAppEncoders() {
    // encodeColor maps 'green' to RGBA green and returns null otherwise. encodeFont ignores its
    // argument and always returns bold 30 monospace, so the span attributes must have passed
    // through these two functions.
    val (_, tv) = launchTextView("encoders", """
      tabris.nativeBridge.create('app', 'tabris.App', {});
      tabris.nativeBridge.set('app', {
        encodeColor: function(color) { return color === 'green' ? [0, 255, 0, 255] : null; },
        encodeFont: function(font) { return {family: ['monospace'], size: 30, weight: 'bold', style: 'normal'}; }
      });
      tabris.nativeBridge.create('tv', 'tabris.TextView', {
        markupEnabled: true, text: '<span textColor="green" font="bold 30px monospace">c</span>'
      });
    """)

    val text = tv.text as Spanned
    assertEquals(Color.GREEN, text.getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)
    assertEquals(Typeface.BOLD, text.getSpans(0, 1, CustomTypefaceSpan::class.java).single().typeface.style)
    // The size span carries 30 in dip, as its dip flag shows, not in pixels.
    val size = text.getSpans(0, 1, AbsoluteSizeSpan::class.java).single()
    assertEquals(30, size.size)
    assertTrue(size.dip)
  }
}
