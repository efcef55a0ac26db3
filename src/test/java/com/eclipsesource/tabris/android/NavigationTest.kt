/*
 * Boots an app whose content view holds a full-size NavigationView, then checks the toolbar, page
 * stack, actions, search, popover, system bars and drawer against changes made from JS. start
 * builds the script from a shared prelude: the bridge alias b, a log helper, and the content and
 * nav creation. It appends each test's script, launches the app, and waits until the native
 * NavigationView is laid out. js and nativeObject then reach into the running app through the
 * scope taken from controller, so both need start to have run first. Listeners print lines of the
 * form "id event [value]", which tests compare to consoleOutput with the "LOG " prefix kept.
 */
package com.eclipsesource.tabris.android

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationView
import com.eclipsesource.tabris.android.internal.nativeobject.popover.Popover
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * The app shows a NavigationView with pages and actions; JS listeners print what reaches them.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

  /**
   * An image value given as [source, width, height], used both for a page's title image and for a
   * navigation action's icon.
   */
  private val image = "['android-drawable://navigation_menu', 24, 24]"
  private val server = TestServer()
  /**
   * Assigned only by start; every helper that reads it throws until start has run.
   */
  private lateinit var controller: ActivityController<MainActivity>

  @After
  fun tearDown() = server.close()

  /**
   * navigationView is the property object the NavigationView is created with, which lets a test
   * pass values such as pageAnimation.
   */
  private fun start(script: String, navigationView: String = "{}") {
    controller = launch(server.app("nav", """
      var b = tabris.nativeBridge;
      function log(id, event, key) {
        tabris.on(id, event, function(e) { console.print('log', id + ' ' + event + (key ? ' ' + e[key] : '')); });
      }
      b.create('content', 'tabris.ContentView', {});
      b.create('nav', 'tabris.NavigationView', $navigationView);
      b.set('content', {children: ['nav']});
      b.set('nav', {layoutData: {left: 0, top: 0, right: 0, bottom: 0}});
      $script
    """))
    // Waits for layout, so the toolbar and the stack are sized before any assertion.
    runUntil { (nativeObject("nav") as View).isLaidOut }
  }

  /**
   * Defines b again before each snippet, so snippets can use the same alias as the startup script.
   */
  private fun js(script: String) = scopeOf(controller).bridge.v8.executeScript("var b = tabris.nativeBridge; $script", "test")

  private fun nativeObject(id: String) = scopeOf(controller).objectRegistry.registryById.getValue(id).nativeObject

  private val navigationView get() = nativeObject("nav") as NavigationView

  /**
   * For "first,second" this returns "b.create('first', 'tabris.Page', {title: 'first'});" followed
   * by the same call for 'second', so each page's title equals its id.
   */
  private fun pages(ids: String) = ids.split(",").joinToString("") { "b.create('$it', 'tabris.Page', {title: '$it'});" }

  /**
   * Returns the first ImageButton in the toolbar, the navigation or back button; it throws
   * NoSuchElementException if the toolbar shows none.
   */
  private fun navigationButton() = navigationView.toolbar.children.first { it is ImageButton }

  /**
   * The pages in the stack count as settled once each is fully opaque and has no vertical offset.
   */
  private fun settled() = navigationView.stack.children.all { it.alpha == 1f && it.translationY == 0f }

  @Test
  fun toolbarTitleFollowsTheTopPageOfTheChildren() {
    start(pages("first,second") + "b.set('nav', {children: ['first']});")
    // The toolbar title shows the title of the last page in the children list.
    assertEquals("first", navigationView.toolbar.title)

    js("b.set('nav', {children: ['first', 'second']});")
    assertEquals("second", navigationView.toolbar.title)
    // Both pages stay alive while stacked.
    assertEquals(2, navigationView.alivePagesCount)

    js("b.set('second', {title: 'renamed', image: $image});")
    assertEquals("renamed", navigationView.toolbar.title)
    // The title image loads asynchronously, so the test waits for the drawable.
    runUntil { navigationView.toolbar.titleImageView.drawable != null }

    js("b.set('nav', {children: ['first']});")
    assertEquals("first", navigationView.toolbar.title)
    // With a single page left, the toolbar shows no navigation icon.
    assertNull(navigationView.toolbar.navigationIcon)
    // The removed page leaves the stack only later, so the test waits before checking that only
    // the first page remains.
    runUntil { navigationView.stack.childCount == 1 }
    assertEquals(listOf(nativeObject("first")), navigationView.stack.children.toList())
  }

  @Test
  fun backKeyAndBackArrowSendBackNavigation() {
    start(pages("first,second") + "b.set('nav', {children: ['first', 'second']}); log('nav', 'backNavigation');")

    // Both the back key and the toolbar's back arrow must reach JS as a 'backNavigation' event,
    // one line each.
    controller.get().onBackPressedDispatcher.onBackPressed()
    navigationButton().performClick()
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG nav backNavigation", "LOG nav backNavigation"), consoleOutput())
  }

  @Test
  fun actionsShowInTheToolbarAndSendSelect() {
    start(pages("page") + """
      b.create('action', 'tabris.Action', {title: 'Add'});
      b.create('hidden', 'tabris.Action', {title: 'Hidden', visible: false, placement: 'overflow'});
      b.create('menu', 'tabris.Action', {title: 'Menu', placement: 'navigation', image: $image});
      b.set('nav', {children: ['page', 'action', 'hidden', 'menu']});
      log('action', 'select');
      log('menu', 'select');
    """)
    val menu = navigationView.toolbar.menu

    // Only the default and overflow actions become menu items; the hidden one exists but is not
    // visible, and the navigation-placed 'Menu' action is absent.
    assertEquals(listOf("Add" to true, "Hidden" to false), (0 until menu.size()).map { menu.getItem(it).let { item -> item.title.toString() to item.isVisible } })
    // Triggering the first menu item sends 'select' to the 'action' object.
    menu.performIdentifierAction(menu.getItem(0).itemId, 0)
    runUntil { navigationView.toolbar.navigationIcon != null }
    // The navigation action's title becomes the navigation button's content description.
    assertEquals("Menu", navigationView.toolbar.navigationContentDescription)
    // Clicking the navigation button sends 'select' to the 'menu' action, the second expected
    // line.
    navigationButton().performClick()
    runUntil { consoleOutput().size == 2 }
    assertEquals(listOf("LOG action select", "LOG menu select"), consoleOutput())
  }

  @Test
  fun searchActionSendsInputAndAccept() {
    start(pages("page") + """
      b.create('search', 'tabris.SearchAction', {title: 'Search', message: 'Find'});
      b.set('nav', {children: ['page', 'search']});
      log('search', 'input', 'text');
      log('search', 'accept', 'text');
      b.call('search', 'open', {});
    """)
    // The search action is the toolbar menu's only item.
    val item = navigationView.toolbar.menu.getItem(0)
    val searchView = item.actionView as SearchView

    // The 'open' call in the startup script has already expanded the search action view.
    assertTrue(item.isActionViewExpanded)
    assertEquals("Find", searchView.queryHint)
    // The text set from JS prints no 'input' line, since the expected output holds only the typed
    // text.
    js("b.set('search', {text: 'quiet'});")
    // Typing produces an 'input' event, and the search IME action produces an 'accept' event, both
    // carrying "tabris".
    searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).apply {
      setText("tabris")
      onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG search input tabris", "LOG search accept tabris"), consoleOutput())
  }

  @Test
  fun popoverOpensAndSendsCloseWhenClosed() {
    start("""
      b.create('popover', 'tabris.Popover', {width: 200});
      b.create('label', 'tabris.TextView', {text: 'In a popover'});
      b.set('popover', {children: ['label']});
      log('popover', 'close');
      b.call('popover', 'open', {});
    """)
    val popover = nativeObject("popover") as Popover
    // The popover's content is shown in its own window, so the test waits until it is attached.
    runUntil { popover.content.isAttachedToWindow }
    assertEquals(nativeObject("label"), popover.content.getChildAt(0))
    // The width of 200 given in JS must end up in the popover window's layout params.
    assertEquals(200, (popover.content.rootView.layoutParams as WindowManager.LayoutParams).width)

    // Closing from JS detaches the content and sends a single 'close' event.
    js("b.call('popover', 'close', {});")
    runUntil { consoleOutput().isNotEmpty() }
    assertFalse(popover.content.isAttachedToWindow)
    assertEquals(listOf("LOG popover close"), consoleOutput())
  }

  @Test
  fun systemBarsSetTheDecorViewFlags() {
    start("""
      b.create('statusBar', 'tabris.StatusBar', {displayMode: 'hide'});
      b.create('navigationBar', 'tabris.NavigationBar', {displayMode: 'float'});
    """)

    // A hidden status bar sets FULLSCREEN, and a floating navigation bar sets the layout flags for
    // hiding the navigation and keeping a stable layout.
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
        controller.get().window.decorView.systemUiVisibility)
    js("b.set('statusBar', {displayMode: 'default'}); b.set('navigationBar', {displayMode: 'default'});")
    // Setting both display modes back to 'default' clears every flag.
    assertEquals(0, controller.get().window.decorView.systemUiVisibility)
  }

  @Test
  fun alivePagesStayBelowPagesAnimatingOut() {
    // The 'default' page animation is enabled, so pages animate in and out.
    start(pages("first,second,third") + """
      b.create('child', 'tabris.Composite', {});
      b.set('second', {children: ['child']});
      b.set('nav', {children: ['first', 'second']});
    """, "{pageAnimation: 'default'}")
    runUntil { settled() }
    val second = nativeObject("second")

    // Destroys 'second' and swaps in 'third' in one script; 'second' stays on top of the stack
    // while 'third' is inserted below it.
    js("b.destroy('second'); b.set('nav', {children: ['first', 'third']});")
    assertEquals(listOf(nativeObject("first"), nativeObject("third"), second), navigationView.stack.children.toList())
    assertEquals("third", navigationView.toolbar.title)
    // The page being destroyed no longer counts as alive.
    assertEquals(2, navigationView.alivePagesCount)

    // Waits until the animation ends and the destroyed page has left the stack.
    runUntil { settled() && navigationView.stack.childCount == 2 }
    assertEquals(listOf("first", "third").map { nativeObject(it) }, navigationView.stack.children.toList())
    // Destroying the page also removed its child from the registry.
    assertFalse(scopeOf(controller).objectRegistry.registryById.containsKey("child"))
    // The covered first page is kept but made invisible.
    assertEquals(View.INVISIBLE, (nativeObject("first") as View).visibility)
  }

  @Test
  fun hiddenToolbarHasNoHeight() {
    start(pages("page") + "b.set('nav', {children: ['page'], toolbarVisible: false});")

    // Reading toolbarHeight while the toolbar is hidden returns 0.
    js("console.print('log', b.get('nav', 'toolbarHeight'));")

    assertEquals(View.GONE, navigationView.toolbar.visibility)
    assertEquals(listOf("LOG 0"), consoleOutput())
  }

  @Test
  fun sendsTheToolbarHeightOnConfigurationChange() {
    start(pages("page") + "b.set('nav', {children: ['page']}); log('nav', 'topToolbarHeightChanged', 'topToolbarHeight');")

    // Applies a copy of the current configuration, which is enough to fire a
    // 'topToolbarHeightChanged' event.
    controller.configurationChange(Configuration(controller.get().resources.configuration))
    runUntil { consoleOutput().isNotEmpty() }
    assertEquals(listOf("LOG nav topToolbarHeightChanged 56"), consoleOutput())
  }

  @Test
  fun drawerActionOpensTheAppDrawer() {
    start(pages("page") + """
      b.create('drawer', 'tabris.Drawer', {enabled: true});
      b.set('nav', {children: ['page'], drawerActionVisible: true});
      log('drawer', 'open');
    """)

    navigationButton().performClick()
    // Each poll draws the decor view into a 1 x 1 bitmap before checking whether the drawer's
    // 'open' line has arrived.
    runUntil { controller.get().window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); consoleOutput().isNotEmpty() }
    assertEquals(listOf("LOG drawer open"), consoleOutput())
  }
}
