/*
 * Runs app scripts in a Robolectric activity and checks the log lines they print when they use
 * device orientation, the file system, permissions, printing and biometric authentication. Each
 * test builds its script with app, whose prelude adds byte-encoding and logging helpers, and
 * starts it with launch. It then drives the system side through Robolectric shadows and compares
 * the console lines. PrintServiceStandIn takes the place of PrintManager in the print tests. It
 * keeps each submitted job and its PrintJobInfo in companion lists, which those tests clear first
 * and then read or change.
 */
package com.eclipsesource.tabris.android

import android.Manifest.permission.BODY_SENSORS
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.res.Configuration
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.biometrics.BiometricManager
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintJobId
import android.print.PrintJobInfo
import android.print.PrintManager
import android.view.Surface
import com.eclipsesource.tabris.android.internal.nativeobject.printer.PdfPrintDocumentAdapter
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Stands in for the system print service: records each job and reports it in the given state.
 */
@Implements(PrintManager::class)
class PrintServiceStandIn {

  /**
   * The real PrintManager behind this shadow, passed to each PrintJob so the job has a manager to
   * refer to.
   */
  @RealObject
  private lateinit var printManager: PrintManager

  /**
   * Records the request, makes a fresh PrintJobInfo in the shared state and wraps that info in a
   * PrintJob for the caller; one test reads the recorded adapter and attributes, another moves the
   * info's state later.
   */
  @Implementation
  fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob {
    jobs += Triple(printJobName, documentAdapter, attributes)
    // The same info object is kept in infos and wrapped in the returned job, so a later setState
    // on it changes what that job reports; infos grow in call order, so infos[0] belongs to the
    // first print call.
    val info = PrintJobInfo::class.java.getConstructor().newInstance().also { infos += it }
    // The job starts in whatever state the test set beforehand: STATE_COMPLETED lets it end at
    // once, STATE_STARTED leaves it running until the test moves it.
    setState(info, state)
    return ReflectionHelpers.callConstructor(PrintJob::class.java,
        ClassParameter.from(PrintJobInfo::class.java, info), ClassParameter.from(PrintManager::class.java, printManager))
  }

  /**
   * A job that has not ended yet keeps the state that the test gives it.
   */
  @Implementation
  fun getPrintJobInfo(printJobId: PrintJobId?): PrintJobInfo? = null

  /**
   * These are static, so they outlive a single test; each print test clears the list it reads and
   * sets state before launching.
   */
  companion object {
    val jobs = mutableListOf<Triple<String, PrintDocumentAdapter, PrintAttributes?>>()
    val infos = mutableListOf<PrintJobInfo>()
    var state = PrintJobInfo.STATE_COMPLETED

    /**
     * Used by print for a job's first state and by the tests to move a running job to its end.
     */
    fun setState(info: PrintJobInfo, state: Int) =
        ReflectionHelpers.callInstanceMethod<Unit>(info, "setState", ClassParameter.from(Int::class.java, state))
  }
}

@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest {

  /**
   * Serves the app scripts; closed after every test in tearDown.
   */
  private val server = TestServer()

  @After
  fun tearDown() = server.close()

  /**
   * The prelude names the bridge b, makes bytes turn text into UTF-8 bytes through a TextEncoder
   * native object 'enc', has log print the lines seen as "LOG ...", and has fail print at error
   * level, so an unexpected callback adds a line that is not in any expected list.
   */
  private fun app(name: String, script: String) = server.app(name, """
    var b = tabris.nativeBridge;
    b.create('enc', 'tabris.TextEncoder', {});
    function bytes(text) { return b.call('enc', 'encodeSync', {text: text, encoding: 'utf-8'}); }
    function log(text) { console.print('log', text); }
    function fail(error) { console.print('error', error); }
    $script""")

  @Test
  fun reportsTheOrientationAndItsChange() {
    // Startup counts as done once the first line, holding the platform and the starting
    // orientation, is printed.
    val controller = launch(app("device", """
      b.create('device', 'tabris.Device', {});
      log(b.get('device', 'platform') + ' ' + b.get('device', 'orientation'));
      tabris.on('device', 'orientationChanged', function(event) { log('changed to ' + event.orientation); });
    """)) { consoleOutput().isNotEmpty() }

    // Both the resource configuration and the display rotation are changed, to landscape at
    // ROTATION_90, which the test expects to be reported as landscape-primary.
    val resources = controller.get().resources
    // updateConfiguration is deprecated; the suppression only silences that warning.
    @Suppress("DEPRECATION")
    resources.updateConfiguration(Configuration(resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }, resources.displayMetrics)
    shadowOf(controller.get().windowManager.defaultDisplay).setRotation(Surface.ROTATION_90)
    // The orientationChanged listener prints the second line.
    runUntil { consoleOutput().size > 1 }

    assertEquals("LOG Android portrait-primary", consoleOutput().first())
    assertEquals("LOG changed to landscape-primary", consoleOutput().last())
  }

  @Test
  fun writesReadsListsAndRemovesFilesAndReportsAMissingFile() {
    // Each step runs in the previous step's success callback, so the five lines arrive in a fixed
    // order; the file lies in a subdirectory the script never creates, yet writeFile succeeds with
    // isNew true, while appending to the now existing file gives false, and reading after remove
    // must fail with ENOENT.
    launch(app("files", """
      b.create('fs', 'tabris.FileSystem', {});
      var dir = b.get('fs', 'cacheDir') + '/round', file = dir + '/a.txt';
      b.call('fs', 'writeFile', {path: file, data: bytes('abc'), onError: fail, onSuccess: function(isNew) {
        b.call('fs', 'appendToFile', {path: file, data: bytes('def'), onError: fail, onSuccess: function(isNewAgain) {
          log('written ' + isNew + ' ' + isNewAgain);
          b.call('fs', 'readFile', {path: file, onError: fail, onSuccess: function(data) {
            log('read ' + String.fromCharCode.apply(null, new Uint8Array(data)));
            b.call('fs', 'readDir', {path: dir, onError: fail, onSuccess: function(names) {
              log('listed ' + names.join() + ' ' + b.call('fs', 'isFile', {path: file}) + ' ' + b.call('fs', 'isDir', {path: dir}));
              b.call('fs', 'remove', {path: dir, onError: fail, onSuccess: function(removed) {
                log('removed ' + removed + ' ' + b.call('fs', 'isDir', {path: dir}));
                b.call('fs', 'readFile', {path: file, onSuccess: fail, onError: function(error) { log('missing ' + error); }});
              }});
            }});
          }});
        }});
      }});
    """)) { consoleOutput().size == 5 }

    // isFile and isDir are synchronous calls whose booleans go straight into the 'listed' line.
    assertEquals(listOf("LOG written true false", "LOG read abcdef", "LOG listed a.txt true true", "LOG removed true false",
        "LOG missing ENOENT"), consoleOutput())
  }

  @Test
  fun fileErrorsNameTheirCause() {
    // Four errors: writing onto the files directory itself (EISDIR), then, once dir/f exists as a
    // file, listing it and creating a directory at it (both ENOTDIR), and removing a path that
    // does not exist (ENOENT).
    launch(app("errors", """
      b.create('fs', 'tabris.FileSystem', {});
      var dir = b.get('fs', 'filesDir');
      function expect(method, path) {
        b.call('fs', method, {path: path, data: bytes('x'), onSuccess: fail, onError: function(error) { log(method + ' ' + error); }});
      }
      expect('writeFile', dir);
      b.call('fs', 'writeFile', {path: dir + '/f', data: bytes('x'), onError: fail, onSuccess: function() {
        expect('readDir', dir + '/f');
        expect('createDir', dir + '/f');
        expect('removeFile', dir + '/none');
      }});
    """)) { consoleOutput().size == 4 }

    // The calls are not chained, so their callbacks can come in any order and the sorted output is
    // compared.
    assertEquals(listOf("LOG createDir ENOTDIR", "LOG readDir ENOTDIR", "LOG removeFile ENOENT", "LOG writeFile EISDIR"),
        consoleOutput().sorted())
  }

  @Test
  fun aPermissionRequestAnsweredGrantedThenOneAnsweredDenied() {
    val application = RuntimeEnvironment.getApplication()
    // The app's package info must declare these permissions before the activity starts, since the
    // script asks for them.
    shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).requestedPermissions =
        arrayOf(CAMERA, RECORD_AUDIO, BODY_SENSORS)
    // Prints the initial camera status, asks for camera, asks for microphone from within that
    // answer, then prints the combined status of microphone and sensors.
    val controller = launch(app("permission", """
      b.create('permission', 'tabris.Permission', {});
      function ask(category, next) {
        b.call('permission', 'requestAuthorization', {permissions: [category], onResult: function(result) {
          log(category + ' ' + result.status);
          next();
        }});
      }
      function status(permissions) { return b.call('permission', 'getAuthorizationStatus', {permissions: permissions}).status; }
      log('camera ' + status(['camera']));
      ask('camera', function() { ask('microphone', function() { log('microphone and sensors ' + status(['microphone', 'sensors'])); }); });
    """)) { consoleOutput().isNotEmpty() }
    val activity = controller.get()

    // As the system does when it answers, the activity's pending request is cleared first.
    fun answer(permission: String, result: Int) {
      // The microphone request is made from within the camera answer, so the flag has to be
      // cleared before onRequestPermissionsResult runs.
      ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
      // The answer reuses the request code of the latest request and lists only the permission
      // being answered.
      activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(permission), intArrayOf(result))
    }
    // Waits for the camera request to reach the activity before answering it.
    runUntil { shadowOf(activity).lastRequestedPermission != null }
    // The shadow application is granted CAMERA as well, so any later check of the permission
    // agrees with the GRANTED answer.
    shadowOf(application).grantPermissions(CAMERA)
    answer(CAMERA, PERMISSION_GRANTED)
    // A non-null check would already hold for the camera request; waiting for a request of
    // RECORD_AUDIO alone confirms the microphone request has been made.
    runUntil { shadowOf(activity).lastRequestedPermission.requestedPermissions.contentEquals(arrayOf(RECORD_AUDIO)) }
    answer(RECORD_AUDIO, PERMISSION_DENIED)
    runUntil { consoleOutput().size == 4 }

    // With the microphone denied, the combined status of microphone and sensors is denied.
    assertEquals(listOf("LOG camera undetermined", "LOG camera granted", "LOG microphone denied", "LOG microphone and sensors denied"),
        consoleOutput())
  }

  @Test
  @Config(shadows = [PrintServiceStandIn::class])
  fun printsAPdfThroughThePrintManager() {
    // jobs is shared across tests, so it is cleared first; STATE_COMPLETED makes the job end as
    // soon as it is submitted.
    PrintServiceStandIn.jobs.clear()
    PrintServiceStandIn.state = PrintJobInfo.STATE_COMPLETED
    // The first call sends PDF bytes with a job name; the second asks for text/plain and must fail
    // without reaching PrintManager.
    launch(app("print", """
      b.create('printer', 'tabris.Printer', {});
      b.call('printer', 'print', {data: bytes('%PDF-1.4 doc'), options: {jobName: 'Doc'}, onError: fail,
        onResult: function(result) { log('print ' + result); }});
      b.call('printer', 'print', {data: bytes('text'), options: {contentType: 'text/plain'}, onResult: fail,
        onError: function(error) { log(error); }});
    """)) { consoleOutput().size == 2 }

    // The rejection is logged before the first job's completion.
    assertEquals(listOf("LOG Printing does not support contentType text/plain", "LOG print completed"), consoleOutput())
    // single() also proves the text/plain request never reached PrintManager.
    val (name, adapter, attributes) = PrintServiceStandIn.jobs.single()
    // No colour option was passed, and the attributes ask for monochrome.
    assertEquals(listOf("Doc", PrintAttributes.COLOR_MODE_MONOCHROME), listOf(name, attributes?.colorMode))
    // Writing the adapter's output into a temp file shows that it passes the JS bytes through
    // unchanged; the anonymous WriteResultCallback overrides nothing.
    val file = File.createTempFile("print", ".pdf")
    (adapter as PdfPrintDocumentAdapter).onWrite(arrayOf(PageRange.ALL_PAGES), ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE),
        CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {})
    assertEquals("%PDF-1.4 doc", file.readText())
  }

  @Test
  @Config(shadows = [PrintServiceStandIn::class])
  fun twoJobsOnOnePrinterEachReportTheirOwnEnd() {
    // Only infos is read here, so only it is cleared; STATE_STARTED keeps both jobs running after
    // submission.
    PrintServiceStandIn.infos.clear()
    PrintServiceStandIn.state = PrintJobInfo.STATE_STARTED
    launch(app("prints", """
      b.create('printer', 'tabris.Printer', {});
      ['first', 'second'].forEach(function(name) {
        b.call('printer', 'print', {data: bytes('%PDF-1.4'), onError: fail, onResult: function(result) { log(name + ' ' + result); }});
      });
    """)) { PrintServiceStandIn.infos.size == 2 }

    // The first job is completed and its line awaited before the second is cancelled, which fixes
    // the order of the two lines; each line names the job whose callback fired, so a result sent
    // to the wrong job would show.
    PrintServiceStandIn.setState(PrintServiceStandIn.infos[0], PrintJobInfo.STATE_COMPLETED)
    runUntil { consoleOutput().isNotEmpty() }
    PrintServiceStandIn.setState(PrintServiceStandIn.infos[1], PrintJobInfo.STATE_CANCELED)
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG first completed", "LOG second canceled"), consoleOutput())
  }

  @Test
  fun authenticatesThroughTheBiometricPrompt() {
    // The shadow reports that strong biometrics are available, which canAuthenticate with
    // allowCredentials false reports as true.
    val biometricManager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
    Shadow.extract<ShadowBiometricManager>(biometricManager).apply {
      setCanAuthenticate(true)
      setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }
    // Startup ends once a prompt is shown, not on a log line, since the result comes only after
    // the test answers the prompt.
    launch(app("authentication", """
      b.create('authentication', 'tabris.Authentication', {});
      log('can ' + b.call('authentication', 'canAuthenticate', {allowCredentials: false}));
      b.call('authentication', 'authenticate', {options: {title: 'Sign in', allowCredentials: false},
        onResult: function(result) { log(result.status); }});
    """)) { ShadowBiometricPrompt.getCurrentPrompt() != null }

    // Completes the shown prompt with success, which onResult logs as its status.
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    runUntil { consoleOutput().size == 2 }

    assertEquals(listOf("LOG can true", "LOG success"), consoleOutput())
  }
}
