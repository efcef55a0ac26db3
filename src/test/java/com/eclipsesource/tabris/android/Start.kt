package com.eclipsesource.tabris.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (see README), not a test: boots the app given as -Dapp (default: the bundled
 * example) in MainActivity, prints its console output and writes a PNG of the window to -Dpng;
 * with -Dconsole=open the dev tools' console drawer is opened from the toolbar before the picture.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

  @Test
  fun start() {
    devicekeystore.AndroidKeyStoreProvider.install()
    // A missing or blank -Dapp launches without data. '{ true }' returns after one pass; boot is
    // awaited in the loop below.
    val controller = launch(System.getProperty("app")?.takeIf { it.isNotBlank() }) { true }
    var printed = 0
    var quiet = 0
    var frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    // Draws the whole window, as a device does each frame: animations advance only when drawn.
    fun drawFrame() = controller.get().window.decorView.let { view ->
      if (frame.width != view.width || frame.height != view.height) {
        // Before layout the window is 0×0, and createBitmap rejects a zero width or height, hence
        // the minimum of 1.
        frame = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
      }
      view.draw(Canvas(frame))
    }
    runUntil(30000) {
      drawFrame()
      val output = consoleOutput()
      output.drop(printed).forEach { println(it) }
      // Counts passes with no new console line since boot, and any new line resets it. 101 quiet
      // passes, each at least 10 ms idle plus 10 ms sleep, give roughly 2 s of silence, within the
      // 30 s cap.
      quiet = if (output.size == printed && booted(controller)) quiet + 1 else 0
      printed = output.size
      quiet > 100
    }
    val view = controller.get().window.decorView
    if (System.getProperty("console") == "open") {
      view.findViewById<View>(com.eclipsesource.tabris.android.devtools.R.id.devtools_action_show_console).performClick()
      val console = scopeOf(controller).devTools!!.console
      runUntil {
        drawFrame()
        // Done when the drawer is shown and its right edge is inside the window, i.e. the slide-in
        // has finished.
        scopeOf(controller).tabrisView.isDrawerVisible(console) && console.x + console.width <= view.width
      }
    }
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    view.draw(canvas)
    // A shown dialog has a window of its own: dim the activity and draw the dialog centred on it.
    ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
      val decorView = dialog.window!!.decorView
      // Each shown dialog dims everything drawn before it, including earlier dialogs.
      canvas.drawColor(0x99000000.toInt())
      canvas.save()
      canvas.translate((view.width - decorView.width) / 2f, (view.height - decorView.height) / 2f)
      decorView.draw(canvas)
      canvas.restore()
    }
    // Without -Dpng the file goes to a path relative to the working directory.
    val file = File(System.getProperty("png")?.takeIf { it.isNotBlank() } ?: "target/start.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Wrote ${file.absolutePath}")
  }
}
