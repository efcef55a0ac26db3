/*
 * Drives images, canvases and the GC drawing object from an app script and checks what comes back:
 * load events, zoom limits, pixels read through getImageData, encoded blobs, ink strokes and
 * ImageBitmap sizes. start wraps each script in helpers and waits for a log line with a given
 * prefix, which logged then strips off. Drawing uses packed operations: a list of opcodes, then
 * pools of doubles, booleans, strings and ints that each opcode consumes in order. The last test
 * feeds PackedOperationProcessor directly with recording wrappers to check that order.
 */
package com.eclipsesource.tabris.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PackedOperationProcessor
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveListImpl
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.AddColorStopGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ArcGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.DrawImageGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillTextGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.imageview.TabrisImageView
import java.io.ByteArrayOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Images and drawing through the app's JS. Opcodes are indexes in PackedOperationProcessor's
 * OPERATIONS: 0 beginPath, 2 save, 3 restore, 4 stroke, 7 fillRect, 10 fillStyle, 11 strokeStyle,
 * 13 lineWidth, 28 arc, 31 translate.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagesTest {

  /**
   * Serves the app script; closed after every test.
   */
  private val server = TestServer()
  /**
   * Set by start, so nativeObject works only after start.
   */
  private lateinit var controller: ActivityController<MainActivity>

  @After
  fun tearDown() = server.close()

  /**
   * done is the prefix of the log line that ends startup; tests pass another when their script
   * logs no plain 'done'.
   */
  private fun start(script: String, done: String = "done") {
    // pixel joins the four values of one 1x1 getImageData read, e.g. '255,0,0,255', or '0,0,0,0'
    // where nothing was drawn; canvas gives the widget and its GC the same 40 by 40 size.
    controller = launch(server.app("images", """
      var b = tabris.nativeBridge;
      function log(text) { console.print('log', text); }
      function pixel(x, y) { return Array.prototype.join.call(b.call('gc', 'getImageData', {x: x, y: y, width: 1, height: 1})); }
      function canvas(id, type) {
        b.create('content', 'tabris.ContentView', {});
        b.create(id, type, {});
        b.set('content', {children: [id]});
        b.set(id, {layoutData: {left: 0, top: 0, width: 40, height: 40}});
        b.create('gc', 'tabris.GC', {parent: id});
        b.call('gc', 'init', {width: 40, height: 40});
      }
      $script
    """)) { logged(done) != null }
  }

  /**
   * Returns the first console line starting with 'LOG ' plus the prefix, with that part and
   * surrounding spaces removed, e.g. 'LOG done 2 1.5 1.5' with prefix done gives '2 1.5 1.5'; null
   * if no line matches.
   */
  private fun logged(prefix: String) = consoleOutput().firstOrNull { it.startsWith("LOG $prefix") }?.removePrefix("LOG $prefix")?.trim()

  /**
   * getValue throws if no native object has that id.
   */
  private fun nativeObject(id: String) = scopeOf(controller).objectRegistry.registryById.getValue(id).nativeObject

  /**
   * Returns a PNG of the given size filled with one colour; PNG is lossless, so the quality
   * argument has no effect.
   */
  private fun png(width: Int, height: Int, color: Int) = ByteArrayOutputStream().also {
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        .compress(Bitmap.CompressFormat.PNG, 100, it)
  }.toByteArray()

  @Test
  fun imageViewReportsLoadWithAndWithoutError() {
    MockWebServer().use { images ->
      images.dispatcher = object : Dispatcher() {
        // Only /red.png is served; every other path gets 404, which the second view must report as
        // a load error.
        override fun dispatch(request: RecordedRequest) = if (request.path == "/red.png") {
          MockResponse().setBody(Buffer().write(png(4, 4, Color.RED)))
        } else {
          MockResponse().setResponseCode(404)
        }
      }
      start("""
        ['red', 'missing'].forEach(function(id) {
          b.create(id, 'tabris.ImageView', {image: {type: 'uri', src: '${images.url("/")}' + id + '.png'}});
          tabris.on(id, 'load', function(event) { log('load ' + id + ' ' + event.error); });
        });
        log('done');
      """)
      // Loading goes over the network, so this wait is given a limit of 30000.
      runUntil(30000) { consoleOutput().count { it.startsWith("LOG load") } == 2 }

      assertEquals("false", logged("load red"))
      assertEquals("true", logged("load missing"))
      // Only the view that loaded ends up with a drawable.
      assertTrue((nativeObject("red") as TabrisImageView).drawable != null)
    }
  }

  @Test
  fun zoomLevelStaysWithinTheZoomLimits() {
    // Lowering maxZoomLevel below the current zoom pulls zoomLevel down to 1.5, and a later
    // zoomLevel of 5 is held at that limit.
    start("""
      b.create('iv', 'tabris.ImageView', {zoomEnabled: true, zoomLevel: 2});
      tabris.on('iv', 'zoom', function(event) { log('zoom ' + event.zoomLevel); });
      var before = b.get('iv', 'zoomLevel');
      b.set('iv', {maxZoomLevel: 1.5});
      var lowered = b.get('iv', 'zoomLevel');
      b.set('iv', {zoomLevel: 5});
      log('done ' + before + ' ' + lowered + ' ' + b.get('iv', 'zoomLevel'));
    """)

    assertEquals("2 1.5 1.5", logged("done"))
    // Only the first zoom line is checked, and it already carries the lowered level.
    assertEquals("1.5", logged("zoom"))
  }

  @Test
  fun gcDrawsFilledRectReadBackThroughImageData() {
    // fillStyle takes four ints as RGBA and fillRect four doubles as x, y, width and height,
    // giving red over 10..30 on both axes, so (15, 15) is red and (5, 5) stays transparent.
    start("""
      canvas('canvas', 'tabris.Canvas');
      b.call('gc', 'draw', {packedOperations: [[10, 7], [10, 10, 20, 20], [], [], [255, 0, 0, 255]]});
      log('done ' + pixel(15, 15) + ' ' + pixel(5, 5));
    """)

    assertEquals("255,0,0,255 0,0,0,0", logged("done"))
  }

  @Test
  fun aColourFillStyleReplacesAGradientAndEachGradientStartsAnew() {
    // Each gradient call creates a linear gradient on doubles 0,0 to 40,0 (a horizontal line) and
    // adds two stops, each taking one int and then four colour ints. It then sets the gradient as
    // fill by the string 'linearGradient' and fills the whole canvas with doubles 0,0,40,40.
    start("""
      canvas('canvas', 'tabris.Canvas');
      // createLinearGradient 8, two addColorStop 9, fillStyle with the gradient 33, fillRect 7
      function gradient(from, to) {
        b.call('gc', 'draw', {packedOperations: [[8, 9, 9, 33, 7], [0, 0, 40, 0, 0, 0, 40, 40], [],
          ['linearGradient'], [0].concat(from, 1, to)]});
      }
      gradient([255, 0, 0, 255], [0, 0, 255, 255]);
      b.call('gc', 'draw', {packedOperations: [[10, 7], [0, 0, 10, 10], [], [], [0, 255, 0, 255]]});
      var afterGradient = pixel(5, 5);
      gradient([0, 255, 0, 255], [0, 255, 0, 255]);
      log('done ' + afterGradient + ' ' + pixel(20, 20));
    """)

    // The green square after the first gradient shows that a colour fill replaces it; the second
    // gradient, green to green, fills (20, 20) pure green, which would not hold if the first
    // gradient's red and blue stops were still attached.
    assertEquals("0,255,0,255 0,255,0,255", logged("done"))
  }

  @Test
  fun aGradientTakesThreeColourStopsInOrder() {
    // Three stops, red, green and blue, along the same horizontal line from x 0 to 40, then a fill
    // of the whole canvas.
    start("""
      canvas('canvas', 'tabris.Canvas');
      b.call('gc', 'draw', {packedOperations: [[8, 9, 9, 9, 33, 7], [0, 0, 40, 0, 0, 0, 40, 40], [], ['linearGradient'],
        [0, 255, 0, 0, 255, 1, 0, 255, 0, 255, 2, 0, 0, 255, 255]]});
      log('done ' + pixel(1, 20) + ' ' + pixel(20, 20) + ' ' + pixel(38, 20));
    """)

    // the strongest channel of each pixel: red at the left, green in the middle, blue at the right
    assertEquals(listOf(0, 1, 2), logged("done")!!.split(" ").map { pixel ->
      pixel.split(",").take(3).map { it.toInt() }.let { it.indexOf(it.max()) }
    })
  }

  @Test
  fun gcSaveAndRestoreBringBackStyleAndTransform() {
    // Trace: fillStyle red, save, fillStyle blue, translate by doubles 20,0, fillRect 0,0,10,10
    // landing at 20..30, restore, and fillRect 0,0,10,10 at the origin in red again; so (25, 5) is
    // blue and (5, 5) red. The second draw call restores once more with nothing saved.
    start("""
      canvas('canvas', 'tabris.Canvas');
      b.call('gc', 'draw', {packedOperations: [[10, 2, 10, 31, 7, 3, 7], [20, 0, 0, 0, 10, 10, 0, 0, 10, 10], [], [],
        [255, 0, 0, 255, 0, 0, 255, 255]]});
      log('done ' + pixel(25, 5) + ' ' + pixel(5, 5));
      b.call('gc', 'draw', {packedOperations: [[3], [], [], [], []]});
    """)

    assertEquals("0,0,255,255 255,0,0,255", logged("done"))
    // The unbalanced restore must produce a WARN line that mentions restore.
    runUntil { consoleOutput().any { it.startsWith("WARN") && "restore" in it } }
  }

  @Test
  fun canvasToBlobDecodesToTheDrawnPixels() {
    // Trace: green fillRect 0,0,20,40, strokeStyle blue, lineWidth 4, beginPath, then an arc at
    // (30, 20) with radius 10 from 0 to 6.3 (just past a full turn) with the boolean false, then
    // stroke. The ring covers about x 38..42 on its right side, so (39, 20) is blue while the
    // centre (30, 20) stays transparent.
    start("""
      canvas('canvas', 'tabris.Canvas');
      b.call('gc', 'draw', {packedOperations: [[10, 7, 11, 13, 0, 28, 4], [0, 0, 20, 40, 4, 30, 20, 10, 0, 6.3], [false], [],
        [0, 255, 0, 255, 0, 0, 255, 255]]});
      b.call('canvas', 'toBlob', {mimeType: 'image/png', onSuccess: function(buffer, mimeType) {
        log('done ' + mimeType + ' ' + Array.prototype.join.call(new Int8Array(buffer)));
      }});
    """)

    // The blob is logged through an Int8Array view, whose values of -128..127 are the range toByte
    // accepts.
    val (mimeType, bytes) = logged("done")!!.split(" ")
    val bytesOfPng = bytes.split(",").map { it.toByte() }.toByteArray()
    val bitmap = BitmapFactory.decodeByteArray(bytesOfPng, 0, bytesOfPng.size)
    assertEquals("image/png", mimeType)
    assertEquals(Color.GREEN, bitmap.getPixel(5, 5))
    assertEquals(Color.BLUE, bitmap.getPixel(39, 20))
    assertEquals(Color.TRANSPARENT, bitmap.getPixel(30, 20))
  }

  @Test
  fun inkCanvasStrokeFromTouchReachesJs() {
    start("""
      canvas('ink', 'tabris.InkCanvas');
      tabris.on('ink', 'touchStart', function(event) { log('touchStart ' + event.touches[0].x); });
      tabris.on('ink', 'strokeCollected', function(event) {
        var stroke = event.stroke, first = stroke.points[0];
        var points = stroke.points.map(function(p) {
          return p.position.x + ':' + p.position.y + '@' + Math.round(p.pressure * 10) + '+' + (p.timestamp - first.timestamp);
        });
        log('stroke ' + stroke.input + ' ' + points.join(' ') + ' in ' + stroke.strokeDuration + ' ' + (first.timestamp === stroke.strokeStartedTime));
      });
      log('done');
    """)
    val ink = nativeObject("ink") as View
    // The four events get times 0, 100, 200 and 300 after time, and pressures 0.7, 0.8, 0.9 and
    // 1.0 from index / 10.
    val time = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_MOVE to 22f,
        MotionEvent.ACTION_UP to 22f).forEachIndexed { index, (action, position) ->
      ink.dispatchTouchEvent(MotionEvent.obtain(time, time + 100L * index, action, position, position, 0.7f + index / 10f, 1f, 0, 1f, 1f, 0, 0))
    }
    runUntil { logged("stroke") != null }

    assertEquals("5", logged("touchStart"))
    // Pressure times ten is rounded, so 0.7 gives 7 and 0.8 gives 8; offsets are timestamps minus
    // the first one, and the duration 300 equals the up event's offset.
    assertEquals("touch 5:5@7+0 20:20@8+100 in 300 true", logged("stroke"))
  }

  @Test
  fun imageBitmapLoadsEncodedBytesAndCanvasAndRejectsBadBytes() {
    // Startup waits only for the line about the bad bytes; the other two are awaited below.
    start("""
      canvas('canvas', 'tabris.Canvas');
      function load(id, method, image) {
        b.create(id, 'tabris.ImageBitmap', {});
        b.call(id, method, {image: image,
          onSuccess: function(size) { log(id + ' ' + size.width + 'x' + size.height); },
          onError: function(message) { log(id + ' error'); }});
      }
      load('encoded', 'loadEncodedImage', new Int8Array([${png(3, 2, Color.RED).joinToString(",")}]).buffer);
      load('bad', 'loadEncodedImage', new Int8Array([1, 2, 3]).buffer);
      load('fromCanvas', 'loadCanvas', 'canvas');
    """, "bad")
    runUntil(30000) { logged("encoded") != null && logged("fromCanvas") != null }

    // The canvas bitmap has the 40 by 40 size its GC was given.
    assertEquals("3x2", logged("encoded"))
    assertEquals("error", logged("bad"))
    assertEquals("40x40", logged("fromCanvas"))
  }

  @Test
  fun imageBitmapResizesACropToTheCropsAspect() {
    // The first bitmap is named 'done' so that its line also ends startup.
    start("""
      function load(id, props) {
        b.create(id, 'tabris.ImageBitmap', props);
        b.call(id, 'loadEncodedImage', {image: new Int8Array([${png(40, 40, Color.RED).joinToString(",")}]).buffer,
          onSuccess: function(size) { log(id + ' ' + size.width + 'x' + size.height); }, onError: function() { log(id + ' error'); }});
      }
      load('done', {rect: {sx: 0, sy: 0, sw: 40, sh: 10}, resizeWidth: 20});
      load('tall', {rect: {sx: 0, sy: 0, sw: 10, sh: 40}, resizeHeight: 20, resizeQuality: 'medium'});
    """)
    runUntil(30000) { logged("tall") != null }

    // A 40x10 crop resized to width 20 gives height 20 * 10 / 40 = 5; a 10x40 crop resized to
    // height 20 gives width 5.
    assertEquals(listOf("20x5", "5x20"), listOf(logged("done"), logged("tall")))
  }

  @Test
  fun packedOperationsAreDecodedBySignatureInOrder() {
    start("canvas('canvas', 'tabris.Canvas'); log('done');")
    // Each entry holds the arguments of one executed operation, in decode order.
    val decoded = mutableListOf<List<Any?>>()
    // fillStyle takes the signature of its gradient entry in OPERATIONS
    val fillStyle = object : GcOperation {
      override val name = "fillStyle"
      // The decoded string shows these empty parameters go unused, since fillStyle is decoded by
      // its gradient entry.
      override val parameters = charArrayOf()
      override fun execute(gc: GC, properties: PrimitiveList) = Unit
    }
    // a list nested two levels deep, then a sibling list
    val nested = object : GcOperation {
      override val name = "beginPath"
      // Here the object's own signature decides how the three ints are grouped.
      override val parameters = "?[[I]I][I]".toCharArray()
      override fun execute(gc: GC, properties: PrimitiveList) = Unit
    }
    // Each operation is wrapped by delegation, so it keeps its name and parameters but records
    // instead of drawing; index 0 of the properties is left out of the record, and nested
    // PrimitiveLists become plain lists.
    val operations = listOf(AddColorStopGcOperation(), fillStyle, ArcGcOperation(), FillTextGcOperation(),
        DrawImageGcOperation(scopeOf(controller)), nested).associate { operation ->
      operation.name to object : GcOperation by operation {
        override fun execute(gc: GC, properties: PrimitiveList) {
          decoded += (1 until properties.size).map { properties[it].let { if (it is PrimitiveList) it.toList() else it } }
        }
      }
    }
    // A GC on the test's canvas; nothing is drawn, since every execute only records.
    val gc = GC(nativeObject("canvas") as TabrisCanvas)
    val processor = PackedOperationProcessor(operations)

    // addColorStop, fillStyle gradient, arc, fillText, drawImage with source and target, the
    // nested lists; the seventh opcode is beyond the count
    processor.execute(gc, PrimitiveListImpl(listOf(intArrayOf(9, 33, 28, 26, 35, 0, 99),
        doubleArrayOf(1.0, 2.0, 3.0, 0.0, 6.0, 7.0, 8.0) + DoubleArray(8) { it + 10.0 },
        booleanArrayOf(true, false, true, false), arrayOf("linearGradient", "text", "image"),
        intArrayOf(1, 10, 20, 30, 40, 1, 2, 3), 6)))

    // Trace: addColorStop takes int 1 and a list of four ints; fillStyle takes the string; arc
    // takes doubles 1,2,3,0,6 and boolean true; fillText takes the next string, three booleans and
    // doubles 7,8; drawImage takes 'image' and the eight doubles 10..17; the nested entry groups
    // ints 1,2,3 as [[1],2],[3]. Six entries show that opcode 99, past the count of 6, was not
    // run, and that each pool is read on from where the previous operation stopped.
    assertEquals(listOf(
        listOf(1, listOf(10, 20, 30, 40)),
        listOf("linearGradient"),
        listOf(1.0, 2.0, 3.0, 0.0, 6.0, true),
        listOf("text", false, true, false, 7.0, 8.0),
        listOf("image") + (10..17).map { it.toDouble() },
        listOf(listOf(listOf(1), 2), listOf(3))), decoded)
    // Here opcode 99 lies within the count but has no operation, and it is rejected with
    // IllegalArgumentException.
    val unknown = PrimitiveListImpl(listOf(intArrayOf(99), DoubleArray(0), BooleanArray(0), arrayOf<String>(), IntArray(0), 1))
    assertThrows(IllegalArgumentException::class.java) { processor.execute(gc, unknown) }
  }
}
