/*
 * Drives the widgets from JS and from synthetic touches, then checks both the console lines their
 * events print and the native views behind them. start makes 'w' fill the content view and waits
 * for it to be laid out, so tests can touch and measure it at once. drawFrame, layOut and touch
 * turn frame drawing, pending layout and timed gestures into explicit steps that a test calls
 * between its JS snippets. Snippets run through js() get the same b and print as the start script.
 */
package com.eclipsesource.tabris.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.eclipsesource.tabris.android.internal.nativeobject.tabfolder.TabFolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * TabFolder, ScrollView, RefreshComposite, CollectionView, GestureRecognizer and Animation, driven
 * by an app's JS. Runs at density 1, so dip and pixels are the same.
 */
@RunWith(RobolectricTestRunner::class)
class ContainerWidgetsTest {

  private val server = TestServer()
  private lateinit var controller: ActivityController<MainActivity>

  @After
  fun tearDown() = server.close()

  /**
   * Creates the widget 'w' of the given type, filling the content view, then runs the script.
   */
  private fun start(type: String, properties: String, script: String) {
    controller = launch(server.app("ui", """
      var b = tabris.nativeBridge;
      function print(text) { console.print('log', text); }
      b.create('content', 'tabris.ContentView', {});
      b.create('w', '$type', $properties);
      b.set('content', {children: ['w']});
      b.set('w', {layoutData: {left: 0, top: 0, right: 0, bottom: 0}});
      $script
    """))
    // The wait guarantees 'w' has its size from the constraints before any touch or measurement.
    runUntil { view("w").isLaidOut }
  }

  private fun js(script: String) = scopeOf(controller).bridge.v8.executeScript("var b = tabris.nativeBridge; function print(text) { console.print('log', text); } $script", "test")

  private fun view(id: String) = scopeOf(controller).objectRegistry.registryById.getValue(id).nativeObject as View

  /**
   * One bitmap the size of the window, made on first use and reused by every drawFrame; it is lazy
   * because controller is only set by start.
   */
  private val frame by lazy { controller.get().window.decorView.run { Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) } }

  private fun drawFrame() = controller.get().window.decorView.draw(frame)

  /**
   * Waits until no layout is pending anywhere in the window, so positions read afterwards are
   * current.
   */
  private fun layOut() = runUntil { !controller.get().window.decorView.isLayoutRequested }

  /**
   * All events share one down time and lie 20 ms apart, so event i is stamped time + 20i; each
   * Triple is action, x and y.
   */
  private fun touch(view: View, vararg moves: Triple<Int, Float, Float>) {
    val time = SystemClock.uptimeMillis()
    moves.forEachIndexed { i, (action, x, y) ->
      view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x, y, 0))
    }
  }

  /**
   * t1, t2 and t3 are children of 'w' in that order, so bar item and pager page 2 both stand for
   * t3.
   */
  private val tabsScript = """
      b.create('t1', 'tabris.Tab', {title: 'One'});
      b.create('t2', 'tabris.Tab', {title: 'Two'});
      b.create('t3', 'tabris.Tab', {title: 'Three'});
      b.set('w', {children: ['t1', 't2', 't3']});
      tabris.on('w', 'selectionChanged', function(e) { print('selected ' + e.selection); });
  """

  @Test
  fun selectsTabsFromJsAndFromTheTabBar() {
    start("tabris.TabFolder", "{tabBarLocation: 'bottom'}", tabsScript + """
      b.set('w', {selection: 't2'});
      print('selection ' + b.get('w', 'selection'));
    """)
    val bar = (view("w") as TabFolder).children.filterIsInstance<BottomNavigationView>().single()

    // Clicking the third bar item selects t3 from the UI and sends selectionChanged; the earlier
    // selection set from JS printed no such line.
    bar.findViewById<View>(bar.menu.getItem(2).itemId).performClick()
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG selection t2", "LOG selected t3"), consoleOutput())
    assertEquals(2, (view("w") as TabFolder).children.filterIsInstance<ViewPager>().single().currentItem)

    // Destroying the selected t3 moves the selection to t2, bar item 1, and prints no further
    // selectionChanged line.
    js("b.destroy('t3'); print('selection ' + b.get('w', 'selection'));")
    assertEquals(listOf("LOG selection t2", "LOG selected t3", "LOG selection t2"), consoleOutput())
    assertEquals(bar.menu.getItem(1).itemId, bar.selectedItemId)
  }

  @Test
  fun leavesHiddenTabsOutOfPagerAndBar() {
    // Hiding t2 leaves the selection on t3, and selecting the hidden t2 from JS is ignored, so
    // both prints show t3.
    start("tabris.TabFolder", "{tabBarLocation: 'bottom', paging: true}", tabsScript + """
      b.set('w', {selection: 't3'});
      b.set('t2', {visible: false});
      print('selection ' + b.get('w', 'selection'));
      b.set('w', {selection: 't2'});
      print('selection ' + b.get('w', 'selection'));
    """)
    val folder = view("w") as TabFolder
    val bar = folder.children.filterIsInstance<BottomNavigationView>().single()

    assertEquals(listOf("LOG selection t3", "LOG selection t3"), consoleOutput())
    // The hidden t2 gets neither a bar item nor a pager page, leaving two of the three tabs.
    assertEquals(listOf("One", "Three"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title })
    assertEquals(2, folder.adapter.count)
  }

  @Test
  fun scrollsToAnOffsetAndReportsIt() {
    start("tabris.ScrollView", "{}", """
      b.create('tall', 'tabris.Composite', {});
      b.set('w', {children: ['tall']});
      b.set('tall', {layoutData: {left: 0, top: 0, width: 100, height: 2000}});
      tabris.on('w', 'scrollY', function(e) { print('scrollY ' + e.offset); });
    """)
    // The scrollY line comes before the offsetY line that follows the call in the same script, so
    // the event fires while scrollToY runs.
    js("b.call('w', 'scrollToY', {offset: 300}); print('offsetY ' + b.get('w', 'offsetY'));")
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG scrollY 300", "LOG offsetY 300"), consoleOutput())
    assertEquals(300, view("w").scrollY)
  }

  @Test
  fun scrollsHorizontallyWithAnimationThroughItsStates() {
    start("tabris.ScrollView", "{direction: 'horizontal', layout: {display: 'flex', flexDirection: 'row'}}", """
      b.create('a', 'tabris.Composite', {});
      b.create('c', 'tabris.Composite', {});
      b.set('w', {children: ['a', 'c']});
      b.set('a', {layoutData: {width: [0, 1000], height: [0, 50]}});
      b.set('c', {layoutData: {width: [0, 1000], height: [0, 50]}});
      tabris.on('w', 'scrollXStateChanged', function(e) { print('state ' + e.scrollXState); });
    """)
    // The row places c after a's 1000 pixels, which makes the content wider than the view and
    // leaves room to scroll to 500.
    assertEquals(1000, view("c").left)

    // Each wait step draws a frame and the wait ends once 'rest' is the last line printed.
    js("b.call('w', 'scrollToX', {offset: 500, animate: true});")
    runUntil { drawFrame(); consoleOutput().lastOrNull() == "LOG state rest" }

    assertEquals(listOf("LOG state scroll", "LOG state rest"), consoleOutput())
    assertEquals(500, view("w").scrollX)
  }

  @Test
  fun sendsRefreshWhenPulled() {
    start("tabris.RefreshComposite", "{refreshEnabled: true}", """
      tabris.on('w', 'refresh', function() { print('refresh'); });
    """)
    // Down, a short move and a long move then up: a downward pull of 290 pixels starting near the
    // top.
    touch(view("w"), Triple(MotionEvent.ACTION_DOWN, 100f, 10f), Triple(MotionEvent.ACTION_MOVE, 100f, 30f),
      Triple(MotionEvent.ACTION_MOVE, 100f, 300f), Triple(MotionEvent.ACTION_UP, 100f, 300f))
    // The end of the spinner's animation completes the pull; Robolectric draws no animation frames.
    val spinner = (view("w") as SwipeRefreshLayout).children.first { it.animation != null }
    // getDeclaredMethod finds only methods the child's own class declares, not inherited ones, and
    // throws if the name is absent; isAccessible allows calling it from the test.
    spinner.javaClass.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    runUntil { consoleOutput().isNotEmpty() }

    assertEquals(listOf("LOG refresh"), consoleOutput())
    // The view keeps refreshing after the event.
    assertTrue((view("w") as SwipeRefreshLayout).isRefreshing)
  }

  /**
   * Each createCell returns a new TextView id and updateCell writes 'Item ' plus the index, so a
   * cell's text tells which item it was last bound to.
   */
  private val cellsScript = """
      var cells = 0;
      tabris.on('w', 'createCell', function() {
        var id = 'cell' + cells++;
        b.create(id, 'tabris.TextView', {});
        return id;
      });
      tabris.on('w', 'updateCell', function(e) { b.set(e.widget, {text: 'Item ' + e.index}); });
  """

  /**
   * The collection view is a SwipeRefreshLayout holding one RecyclerView; its attached cells are
   * read in child order.
   */
  private fun cellTexts() = (view("w") as SwipeRefreshLayout).children.filterIsInstance<RecyclerView>().single()
    .children.map { (it as TextView).text.toString() }.toList()

  @Test
  fun buildsCellsThroughJsAndChangesTheirCount() {
    // All three items fit on screen, so after layout every cell is attached.
    start("tabris.CollectionView", "{}", cellsScript + "b.call('w', 'load', {itemCount: 3});")
    layOut()
    assertEquals(listOf("Item 0", "Item 1", "Item 2"), cellTexts())

    // Inserting 2 at index 1 makes 5 items; removing 4 from index 0 leaves the last one, whose
    // cell still shows 'Item 2' from its earlier update.
    js("b.call('w', 'insert', {index: 1, count: 2});")
    runUntil { cellTexts().size == 5 }
    // Each wait step draws a frame before the cells are counted again.
    js("b.call('w', 'remove', {index: 0, count: 4});")
    runUntil { drawFrame(); cellTexts().size == 1 }

    assertEquals(listOf("Item 2"), cellTexts())
  }

  @Test
  fun revealsAnItemAtAnOffset() {
    start("tabris.CollectionView", "{}", cellsScript + "b.call('w', 'load', {itemCount: 200});")
    layOut()

    // Item 120 is to sit 30 pixels below the top, reached without animation.
    js("b.call('w', 'reveal', {index: 120, animate: false, offset: 30});")
    layOut()
    js("print(b.get('w', 'firstVisibleIndex') + ' ' + b.get('w', 'lastVisibleIndex'));")

    // The script prints both indices separated by a space, which the split turns into two ints.
    val (first, last) = consoleOutput().single().removePrefix("LOG ").split(" ").map { it.toInt() }
    assertTrue(first < 120 && last > 120)
    assertEquals(30, (view("w") as SwipeRefreshLayout).children.filterIsInstance<RecyclerView>().single()
      .children.first { (it as TextView).text == "Item 120" }.top)
  }

  /**
   * extra is placed inside the properties object after target, so it must start with a comma.
   */
  private fun gestureScript(type: String, extra: String = "") = """
      b.create('$type', 'tabris.GestureRecognizer', {type: '$type', target: 'w'$extra});
      tabris.on('$type', 'gesture', function(e) {
        print('$type ' + e.state + (e.translation ? ' ' + e.translation.x + ',' + e.translation.y : ''));
      });
  """

  @Test
  fun sendsTapsAndSwipesAsGestures() {
    start("tabris.Composite", "{}", gestureScript("tap") + gestureScript("swipe", ", direction: 'left'"))

    touch(view("w"), Triple(MotionEvent.ACTION_DOWN, 50f, 50f), Triple(MotionEvent.ACTION_UP, 50f, 50f))
    // A tap is a down and up at one point; the swipe moves 110 pixels to the left over 60 ms.
    touch(view("w"), Triple(MotionEvent.ACTION_DOWN, 200f, 50f), Triple(MotionEvent.ACTION_MOVE, 150f, 50f),
      Triple(MotionEvent.ACTION_MOVE, 100f, 50f), Triple(MotionEvent.ACTION_UP, 90f, 50f))
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG tap recognized", "LOG swipe recognized -50,0"), consoleOutput())
  }

  @Test
  fun sendsPanOnlyInItsDirectionWithTheTranslationFromTheStart() {
    start("tabris.Composite", "{}", gestureScript("pan", ", direction: 'up'"))

    // The first drag goes down, against 'up', and prints nothing; the second starts at (50, 200),
    // so (52, 150) gives 2,-50, (55, 120) gives 5,-80 and the up at (55, 110) gives 5,-90.
    touch(view("w"), Triple(MotionEvent.ACTION_DOWN, 50f, 100f), Triple(MotionEvent.ACTION_MOVE, 52f, 150f),
      Triple(MotionEvent.ACTION_UP, 52f, 160f))
    touch(view("w"), Triple(MotionEvent.ACTION_DOWN, 50f, 200f), Triple(MotionEvent.ACTION_MOVE, 52f, 150f),
      Triple(MotionEvent.ACTION_MOVE, 55f, 120f), Triple(MotionEvent.ACTION_UP, 55f, 110f))
    runUntil { consoleOutput().size == 3 }

    assertEquals(listOf("LOG pan start 2,-50", "LOG pan change 5,-80", "LOG pan end 5,-90"), consoleOutput())
  }

  @Test
  fun animatesOpacityAndTransformUntilCompleted() {
    // Runs 200 ms linearly toward opacity 0.25, a shift of 20 along x and a rotation of pi
    // radians.
    start("tabris.Composite", "{}", """
      b.create('anim', 'tabris.Animation', {target: 'w', duration: 200, easing: 'linear',
          properties: {opacity: 0.25, transform: {translationX: 20, rotation: Math.PI}}});
      tabris.on('anim', 'completed', function() { print('completed'); });
      b.call('anim', 'start', {});
    """)
    runUntil { consoleOutput().isNotEmpty() }

    assertEquals(listOf("LOG completed"), consoleOutput())
    assertEquals(listOf(0.25f, 20f), view("w").run { listOf(alpha, translationX) })
    // Pi radians shows as 180 degrees in View.rotation; the tolerance covers float rounding.
    assertEquals(180f, view("w").rotation, 0.01f)
  }
}
