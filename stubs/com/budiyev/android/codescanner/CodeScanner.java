// Stand-in for the code-scanner library's scanner (com.budiyev.android.codescanner), which no
// registry serves: the real one decodes the frames of a device's camera, which these machines lack.
// This one holds the formats and callbacks and the preview state, and decodes nothing by itself;
// whoever stands in for the camera hands a decoded result to the decode callback. Written for this
// project from its callers.
package com.budiyev.android.codescanner;

import android.content.Context;
import com.google.zxing.BarcodeFormat;
import java.util.Collections;
import java.util.List;

public class CodeScanner {

  private final CodeScannerView view;
  private List<BarcodeFormat> formats = Collections.emptyList();
  private DecodeCallback decodeCallback;
  private ErrorCallback errorCallback;
  private boolean previewActive;

  public CodeScanner(Context context, CodeScannerView view) {
    this.view = view;
    view.setTag(this);
  }

  public List<BarcodeFormat> getFormats() {
    return formats;
  }

  public void setFormats(List<BarcodeFormat> formats) {
    this.formats = formats;
  }

  public DecodeCallback getDecodeCallback() {
    return decodeCallback;
  }

  public void setDecodeCallback(DecodeCallback decodeCallback) {
    this.decodeCallback = decodeCallback;
  }

  public ErrorCallback getErrorCallback() {
    return errorCallback;
  }

  public void setErrorCallback(ErrorCallback errorCallback) {
    this.errorCallback = errorCallback;
  }

  public boolean isPreviewActive() {
    return previewActive;
  }

  /**
   * Only sets the flag; the library's startPreview also opens the camera and starts decoding
   * frames.
   */
  public void startPreview() {
    previewActive = true;
  }

  public void stopPreview() {
    previewActive = false;
  }

  public void releaseResources() {
    previewActive = false;
    view.setTag(null);
  }
}
