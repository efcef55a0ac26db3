// Stand-in for the code-scanner library's error callback (see CodeScanner.java).
package com.budiyev.android.codescanner;

public interface ErrorCallback {
  void onError(Throwable error);
}
