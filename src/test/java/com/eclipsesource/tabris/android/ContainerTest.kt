/*
 * Boots apps that build a content view of composites and text views through the JS bridge, waits
 * for the content view's first layout, and compares view bounds with values computed from the
 * content view's measured size. The cases cover absolute, percentage and relative constraints,
 * baselines, flex layout, child order, touch and resize events, and the drawer. Bounds are
 * compared as left, top, width and height in pixels.
 */
package com.eclipsesource.tabris.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * Runs on the default display of 320x470 dp at density 1, so dip and pixels are the same.
 */
@RunWith(RobolectricTestRunner::class)
class ContainerTest {

  private val server = TestServer()
  private lateinit var controller: ActivityController<MainActivity>

  @After
  fun tearDown() = server.close()

  private fun start(script: String) {
    controller = launch(server.app("ui", "var b = tabris.nativeBridge;\n$script"))
    // Once the content view is laid out, its children's bounds from the first pass can be read.
    runUntil { view("content").isLaidOut }
  }

  private fun js(script: String) = scopeOf(controller).bridge.v8.executeScript("var b = tabris.nativeBridge; $script", "test")

  /**
   * The drawer slides as the window is drawn.
   */
  private fun drawFrame() = controller.get().window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))

  private fun view(id: String) = scopeOf(controller).objectRegistry.registryById.getValue(id).nativeObject as View

  /**
   * A list lets one assertEquals compare all four values and show them together on failure.
   */
  private fun bounds(id: String) = view(id).run { listOf(left, top, width, height) }

  /**
   * Each create call ends in a semicolon, so the calls are joined with nothing between them.
   */
  private fun composites(vararg ids: String) = ids.joinToString("") { "b.create('$it', 'tabris.Composite', {});" }

  @Test
  fun showsTheContentViewWithItsChildren() {
    start(composites("box") + """
      b.create('content', 'tabris.ContentView', {});
      b.set('content', {children: ['box']});
      b.set('box', {layoutData: {left: 10, top: 20, width: 100, height: 50}, background: {type: 'color', color: [255, 0, 0, 255]}});
    """)

    assertSame(view("content"), scopeOf(controller).tabrisView.contentView)
    assertSame(view("content"), view("box").parent)
    assertEquals(listOf(10, 20, 100, 50), bounds("box"))
  }

  @Test
  fun placesChildrenByTheirConstraints() {
    start(composites("percent", "next", "centered", "stretched", "zero") + """
      b.create('content', 'tabris.ContentView', {});
      b.set('content', {children: ['percent', 'next', 'centered', 'stretched', 'zero']});
      b.set('percent', {layoutData: {left: [25, 4], right: [25, 0], top: 0, height: 10}});
      b.set('next', {layoutData: {left: ['percent', 6], top: ['percent', 2], width: 20, height: 20}});
      b.set('centered', {layoutData: {centerX: 0, centerY: 10, width: 40, height: 30}});
      b.set('stretched', {layoutData: {left: 0, right: 20, bottom: 0, height: 5}});
      b.set('zero', {layoutData: {left: 0, right: 0, top: 0, bottom: 0, width: 0, height: 0}});
    """)
    // Expected bounds are computed from the measured content size, not fixed numbers, so they hold
    // whatever size the content view gets.
    val width = view("content").width
    val height = view("content").height

    // percent has left 25% + 4 and right 25%, so its width is width - width/4 - 4 - width/4; at
    // width 320 that gives left 84 and width 156.
    assertEquals(listOf(width / 4 + 4, 0, width / 2 - 4, 10), bounds("percent"))
    // next starts 6 past percent's right edge, width/4 + 4 + width/2 - 4 = 3/4 of the width, and 2
    // below percent's bottom at 10.
    assertEquals(listOf(width * 3 / 4 + 6, 12, 20, 20), bounds("next"))
    // centerX 0 centers the box; centerY 10 moves it 10 below the vertical center.
    assertEquals(listOf((width - 40) / 2, (height - 30) / 2 + 10, 40, 30), bounds("centered"))
    // bottom 0 with height 5 gives top = height - 5, and right 20 leaves a width of width - 20.
    assertEquals(listOf(0, height - 5, width - 20, 5), bounds("stretched"))
    // an explicit size of 0 collapses the view, though both of its edges are bound
    assertEquals(listOf(1, 1), bounds("zero").drop(2))
  }

  @Test
  fun alignsTextBaselines() {
    start("""
      b.create('big', 'tabris.TextView', {text: 'Big', font: {size: 40}});
      b.create('small', 'tabris.TextView', {text: 'small', font: {size: 12}});
      b.create('content', 'tabris.ContentView', {});
      b.set('content', {children: ['big', 'small']});
      b.set('big', {layoutData: {left: 0, top: 30}});
      b.set('small', {layoutData: {left: ['big', 8], baseline: 'big'}});
    """)

    // Baselines line up when each view's top plus its baseline offset is the same y.
    assertEquals(view("big").top + view("big").baseline, view("small").top + view("small").baseline)
    // left ['big', 8] puts small 8 pixels past big's right edge.
    assertEquals(view("big").right + 8, view("small").left)
  }

  @Test
  fun laysOutAFlexComposite() {
    // Judging by the expected bounds, a [0, n] size is n pixels and [1, n] is n percent of the
    // content view: fixed is 50 wide, quarter width/4 wide and height/2 high.
    start(composites("fixed", "grows", "quarter") + """
      b.create('content', 'tabris.ContentView', {layout: {display: 'flex', flexDirection: 'row', alignItems: 'flex-start'}});
      b.set('content', {children: ['fixed', 'grows', 'quarter']});
      b.set('fixed', {layoutData: {width: [0, 50], height: [0, 30]}});
      b.set('grows', {layoutData: {flexGrow: 1, height: [0, 30]}});
      b.set('quarter', {layoutData: {width: [1, 25], height: [1, 50]}});
    """)
    val width = view("content").width
    val height = view("content").height

    assertEquals(listOf(0, 0, 50, 30), bounds("fixed"))
    // grows takes what fixed and quarter leave: at width 320 that is 320 - 50 - 80 = 190.
    assertEquals(listOf(50, 0, width - 50 - width / 4, 30), bounds("grows"))
    assertEquals(listOf(width - width / 4, 0, width / 4, height / 2), bounds("quarter"))

    // grows is given layoutData with only a height, replacing the one with flexGrow; the content
    // view switches to a column packed at the bottom and centered across.
    js("b.set('grows', {layoutData: {height: [0, 30]}}); b.set('content', {layout: {flexDirection: 'column', justifyContent: 'flex-end', alignItems: 'center'}});")
    // The change only requests a layout; waiting until none is pending makes the new bounds
    // readable.
    runUntil { !view("content").isLayoutRequested }

    // The column holds 30 + 30 + height/2, so with flex-end fixed starts at height - height/2 -
    // 60, and centering puts its left at (width - 50) / 2.
    assertEquals(listOf((width - 50) / 2, height - height / 2 - 60, 50, 30), bounds("fixed"))
  }

  @Test
  fun reordersAndRemovesChildren() {
    // The second children list replaces the first: b is removed and c moves ahead of a.
    start(composites("a", "b", "c") + """
      b.create('content', 'tabris.ContentView', {});
      b.set('content', {children: ['a', 'b', 'c']});
      b.set('content', {children: ['c', 'a']});
    """)

    assertEquals(listOf(view("c"), view("a")), (view("content") as ViewGroup).children.toList())
  }

  @Test
  fun sendsTouchesAndResizesToJs() {
    start(composites("box") + """
      b.create('content', 'tabris.ContentView', {});
      b.set('content', {children: ['box']});
      b.set('box', {layoutData: {left: 0, top: 0, width: 100, height: 100}});
      ['touchStart', 'touchEnd', 'resize'].forEach(function(event) {
        tabris.on('box', event, function(e) {
          console.print('log', event + ' ' + (e.touches ? e.touches[0].x + ',' + e.touches[0].y : e.bounds.join()));
        });
      });
    """)
    val box = view("box")
    // Both events share one down time; the up event follows 10 ms later at the same point.
    val time = SystemClock.uptimeMillis()
    box.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
    box.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10f, 20f, 0))
    // Moving and narrowing the box sends a second resize with the new bounds.
    js("b.set('box', {layoutData: {left: 5, top: 0, width: 60, height: 100}});")
    runUntil { consoleOutput().size == 4 }

    // The first resize comes from the initial layout, before the touches; touch coordinates are
    // relative to the box.
    assertEquals(listOf("LOG resize 0,0,100,100", "LOG touchStart 10,20", "LOG touchEnd 10,20", "LOG resize 5,0,60,100"), consoleOutput())
  }

  @Test
  fun opensAndClosesTheDrawer() {
    start("""
      b.create('content', 'tabris.ContentView', {});
      b.create('drawer', 'tabris.Drawer', {enabled: true});
      tabris.on('drawer', 'open', function() { console.print('log', 'open'); });
      tabris.on('drawer', 'close', function() { console.print('log', 'close'); });
    """)
    // Each wait step draws a frame before it checks the console, for opening and again for
    // closing.
    js("b.call('drawer', 'open', {});")
    runUntil { drawFrame(); consoleOutput().isNotEmpty() }
    js("b.call('drawer', 'close', {});")
    runUntil { drawFrame(); consoleOutput().size == 2 }

    assertEquals(listOf("LOG open", "LOG close"), consoleOutput())
  }
}
