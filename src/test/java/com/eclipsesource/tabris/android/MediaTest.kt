/*
 * Boots Tabris apps under Robolectric and checks the native video, web view, PDF view and camera
 * view objects that their scripts create. Each test starts a script from TestServer through
 * launchApp and finds the created native objects by id in the scope's object registry. It then
 * drives them from both sides: Robolectric shadows or hand-built players on the Android side, and
 * more script through the V8 bridge on the JS side. JS listeners added with the logEvents helper
 * print lines of the form "event value", and logged() returns them in order for comparison.
 * PdfEngineStandIn replaces PdfRenderer in the PDF tests and reports a page count found by
 * scanning the document bytes.
 */
package com.eclipsesource.tabris.android

import android.Manifest
import android.graphics.pdf.PdfRenderer
import android.media.MediaPlayer
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.eclipsesource.tabris.android.internal.nativeobject.camera.Camera
import com.eclipsesource.tabris.android.internal.nativeobject.cameraview.CameraView
import com.eclipsesource.tabris.android.internal.nativeobject.pdfview.PdfView
import com.eclipsesource.tabris.android.internal.nativeobject.video.Video
import com.eclipsesource.tabris.android.internal.nativeobject.video.VideoHolder
import java.io.FileInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class MediaTest {

  private val server = TestServer()

  /**
   * Closes the TestServer after every test, whether it passed or failed, so no app server carries
   * over into the next test.
   */
  @After
  fun tearDown() = server.close()

  /**
   * The appended print runs after every create, set and listener line of the script, so waiting
   * for "LOG ready" means the app is fully set up before the test touches it.
   */
  private fun launchApp(name: String, script: String): ActivityController<MainActivity> =
    launch(server.app(name, script + "\nconsole.print('log', 'ready');")) { "LOG ready" in consoleOutput() }

  /**
   * getValue throws NoSuchElementException for an id that was never created, so a wrong id fails
   * at the lookup instead of producing a null later.
   */
  private fun ActivityController<MainActivity>.native(id: String) =
    scopeOf(this).objectRegistry.registryById.getValue(id).nativeObject

  /**
   * Returns the script's result value, which lets tests both trigger bridge calls and read
   * properties such as a video's 'state' or 'position'.
   */
  private fun ActivityController<MainActivity>.js(script: String) = scopeOf(this).bridge.v8.executeScript(script, "test")

  /**
   * Removes the readiness marker and the "LOG " prefix, so "LOG stateChanged open" is compared as
   * "stateChanged open".
   */
  private fun logged() = consoleOutput().filter { it != "LOG ready" }.map { it.removePrefix("LOG ") }

  /**
   * log('v', 'stateChanged', 'state') prints the event name and then that field of the event, so a
   * state of 'play' prints "stateChanged play".
   */
  private val logEvents = """
    function log(id, event, key) {
      tabris.on(id, event, function(e) { console.print('log', event + ' ' + e[key]); });
    }
  """

  @Test
  fun videoPlayAndPauseSendStateChanges() {
    // The url is set after the listeners are registered, so the 'open' state change it causes is
    // captured; autoPlay false keeps playback from starting by itself.
    val app = launchApp("video", logEvents + """
      tabris.nativeBridge.create('v', 'tabris.Video', {autoPlay: false});
      log('v', 'stateChanged', 'state');
      log('v', 'speedChanged', 'speed');
      tabris.nativeBridge.set('v', {url: 'movie.mp4'});
    """)
    // The holder's video is nullable; the !! makes the test fail here if the holder has no
    // VideoView.
    val video = (app.native("v") as VideoHolder).video!!
    // The relative url 'movie.mp4' must reach the VideoView resolved against the app's base url on
    // the TestServer.
    assertEquals(server.app("video", "").plus("movie.mp4"), shadowOf(video).videoURIString)

    // the device stand-in: the player has prepared the video
    shadowOf(video).onPreparedListener.onPrepared(MediaPlayer())
    // Plays and pauses in one script and then plays again; the expected list pins the
    // interleaving, where only the second play is followed by a "stateChanged play".
    app.js("tabris.nativeBridge.call('v', 'play', {}); tabris.nativeBridge.call('v', 'pause', {});")
    app.js("tabris.nativeBridge.call('v', 'play', {});")

    assertEquals(listOf("stateChanged open", "stateChanged ready", "speedChanged 1", "stateChanged pause",
      "speedChanged 0", "speedChanged 1", "stateChanged play"), logged())
    assertEquals("play", app.js("tabris.nativeBridge.get('v', 'state')"))

    app.js("tabris.nativeBridge.set('v', {url: ''});")
    assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
  }

  @Test
  fun webViewLoadsTheUrlAndSendsLoad() {
    val app = launchApp("web", logEvents + """
      tabris.nativeBridge.create('w', 'tabris.WebView', {});
      log('w', 'load', 'url');
    """)
    val webView = app.native("w") as WebView
    // the page loads that Robolectric stands in for succeed
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks()

    // Setting the url loads the page, and the successful client callbacks set up above let it
    // finish and fire 'load' with that url.
    app.js("tabris.nativeBridge.set('w', {url: 'https://tabris.test/page.html'});")
    // The load event reaches JS asynchronously, so the assertions wait for the first logged line.
    runUntil { logged().isNotEmpty() }

    assertEquals("https://tabris.test/page.html", shadowOf(webView).lastLoadedUrl)
    assertEquals(listOf("load https://tabris.test/page.html"), logged())
  }

  @Test
  @Config(shadows = [PdfEngineStandIn::class])
  fun pdfViewOpensABufferAndReportsABadFile() {
    // The PDF text becomes a byte buffer through one charCodeAt per character; 'p' loads that
    // buffer, while 'q' points at a path that does not exist.
    val app = launchApp("pdf", logEvents + """
      var pdf = '$PDF';
      var bytes = new Uint8Array(pdf.length);
      for (var i = 0; i < pdf.length; i++) { bytes[i] = pdf.charCodeAt(i); }
      tabris.nativeBridge.create('p', 'tabris.PdfView', {});
      tabris.nativeBridge.create('q', 'tabris.PdfView', {});
      log('p', 'load', 'error');
      log('q', 'load', 'error');
      tabris.nativeBridge.set('p', {src: {type: 'buffer', buffer: bytes.buffer}});
      tabris.nativeBridge.set('q', {src: {type: 'uri', uri: '/no/such.pdf'}});
    """)

    // Two adapter items match the two pages that PdfEngineStandIn counts; the logged lines are the
    // failure message to show why a load went wrong.
    assertEquals(logged().toString(), 2, (app.native("p") as PdfView).adapter?.itemCount)
    // A successful load carries no error field, so the listener prints "load undefined"; this line
    // and the next expect 'p' to report before 'q'.
    assertEquals("load undefined", logged()[0])
    assertTrue(logged()[1], logged()[1].startsWith("load Pdf file not found"))
  }

  @Test
  fun cameraViewBindsTheCameraAndACaptureReachesCameraX() {
    // The camera permission is granted before launch, so the Camera created by the script is
    // allowed to open.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    // Registers a back camera with id "0", the same id the script passes as cameraId.
    TestCamera.addBackCamera("0")
    val app = launchApp("camera", """
      tabris.nativeBridge.create('c', 'tabris.Camera', {cameraId: '0', active: true});
      tabris.nativeBridge.create('cv', 'tabris.CameraView', {camera: 'c', scaleMode: 'fill'});
      tabris.nativeBridge.call('c', 'captureImage', {
        options: {flash: 'auto'},
        onResult: function(r) { console.print('log', 'result ' + r.width + 'x' + r.height); },
        onError: function(e) { console.print('log', 'error ' + e); }
      });
    """)
    val camera = app.native("c") as Camera
    val cameraView = app.native("cv") as CameraView

    // The CameraView's view finder must be bound to the Camera object that its 'camera' property
    // names.
    assertEquals(camera, cameraView.viewFinderOperator.camera)
    // scaleMode 'fill' must map to PreviewView's FILL_CENTER.
    assertEquals(PreviewView.ScaleType.FILL_CENTER, cameraView.viewFinderOperator.previewView.scaleType)
    // The stand-in opens the camera and configures the session, so the queued capture is handed to
    // CameraX; its capture requests get no results and no frame, so neither callback is called.
    runUntil(60000) { camera.ready }
    assertEquals(null, camera.pendingCaptureRequest)
    // No result or error line was printed, so neither capture callback ran.
    assertEquals(listOf<String>(), logged())
  }

  // Rules

  @Test
  fun videoKeepsItsPositionAcrossActivityPauseAndResume() {
    // The url is given at create time, so the VideoView is set up as soon as the script runs.
    val app = launchApp("resume", "tabris.nativeBridge.create('v', 'tabris.Video', {url: 'movie.mp4'});")
    val video = (app.native("v") as VideoHolder).video!!
    // A player fixed at position 1500 ms and always playing, so any position saved on pause is
    // 1500.
    val player = object : MediaPlayer() {
      override fun getCurrentPosition() = 1500
      override fun isPlaying() = true
    }
    shadowOf(video).onPreparedListener.onPrepared(player)
    // The rendering-start info moves the video into the 'play' state, which is checked on the next
    // line.
    video.onInfo(player, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
    assertEquals("play", app.js("tabris.nativeBridge.get('v', 'state')"))

    // While the activity is paused, the reported position is 0.
    app.pause()
    assertEquals(0, app.js("tabris.nativeBridge.get('v', 'position')"))
    app.resume()

    // After resume, the position read from the player (1500) is reported again.
    assertEquals(1500, app.js("tabris.nativeBridge.get('v', 'position')"))
  }

  @Test
  @Config(shadows = [PdfEngineStandIn::class])
  fun pdfViewSpacesItsPagesAndZoomsOnlyWhenEnabled() {
    val app = launchApp("zoom", """
      var bytes = new Uint8Array(${PDF.length});
      for (var i = 0; i < bytes.length; i++) { bytes[i] = '$PDF'.charCodeAt(i); }
      tabris.nativeBridge.create('p', 'tabris.PdfView', {spacing: 8, src: {type: 'buffer', buffer: bytes.buffer}});
    """)
    val pdfView = app.native("p") as PdfView
    // Gives the PdfView a parent before it is measured and laid out by hand at exactly 300 x 400.
    FrameLayout(pdfView.context).addView(pdfView)
    pdfView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
    pdfView.layout(0, 0, 300, 400)
    // The gap between the bottom of the first page and the top of the second must equal the
    // spacing of 8.
    assertEquals(8, pdfView.getChildAt(1).top - pdfView.getChildAt(0).bottom)

    // With zoom disabled, a pinch must leave the content unable to scroll horizontally.
    pinch(pdfView)
    assertFalse(pdfView.layoutManager!!.canScrollHorizontally())

    app.js("tabris.nativeBridge.set('p', {zoomEnabled: true});")
    // After zoomEnabled is set, the same pinch must make the content scroll horizontally.
    pinch(pdfView)
    assertTrue(pdfView.layoutManager!!.canScrollHorizontally())
  }

  /** Two fingers moving apart. */
  private fun pinch(view: View) {
    // Every event shares this down time, and the event at step k is stamped time + 10k ms.
    val time = SystemClock.uptimeMillis()
    // Two finger pointers with ids 0 and 1, so a multi-touch gesture can be built.
    val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    // Pointer 0 is at x = 150 - (40 + 20k) and pointer 1 at 150 + (40 + 20k); step 0 puts them at
    // 110 and 190, and step 5 at 10 and 290, so they spread from 80 px to 280 px apart.
    fun event(action: Int, step: Int) = MotionEvent.obtain(time, time + step * 10L, action, 2, properties,
      Array(2) { MotionEvent.PointerCoords().apply { x = 150f + (it * 2 - 1) * (40f + step * 20f); y = 200f } },
      0, 0, 1f, 1f, 0, 0, 0, 0)
    // The first finger goes down at (110, 200), where pointer 0 sits at step 0.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 110f, 200f, 0))
    // The second finger goes down as pointer index 1, with the index shifted into the action bits.
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0))
    (1..5).forEach { view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, it)) }
    // Only the second finger is lifted, at the last step; no ACTION_UP for the first finger
    // follows.
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5))
  }

  /**
   * The PDF text keeps each \\n as a backslash and an n in Kotlin, so it turns into a newline only
   * inside the JS string literal the tests embed it in.
   */
  companion object {
    /** A PDF of two empty pages, 200 x 100 points. */
    const val PDF = "%PDF-1.4\\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\\n" +
      "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2/MediaBox[0 0 200 100]>>endobj\\n" +
      "3 0 obj<</Type/Page/Parent 2 0 R>>endobj\\n4 0 obj<</Type/Page/Parent 2 0 R>>endobj\\n" +
      "trailer<</Root 1 0 R>>\\n%%EOF\\n"
  }
}

/**
 * Robolectric's stand-in for the platform's PDF engine, which does not run on the JVM: it counts
 * the pages of the document.
 */
@Implements(PdfRenderer::class)
class PdfEngineStandIn {
  /**
   * Set once by the constructor and returned by getPageCount.
   */
  private var pages = 0

  @Implementation
  protected fun __constructor__(input: ParcelFileDescriptor) {
    // ISO-8859-1 maps each byte to exactly one char, so the regex sees the bytes unchanged.
    val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
    // The \b stops "/Type/Pages" from matching, so the two-page sample counts 2 and not 3.
    pages = Regex("/Type\\s*/Page\\b").findAll(text).count()
  }

  @Implementation
  protected fun getPageCount() = pages

  /**
   * Does nothing, since the shadow holds no open resources.
   */
  @Implementation
  protected fun close() = Unit
}
