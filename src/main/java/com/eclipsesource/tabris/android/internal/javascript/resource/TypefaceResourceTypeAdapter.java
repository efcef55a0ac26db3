/*
 * Builds a Typeface from a resource stream by copying the bytes to a temporary file under the app
 * cache directory, because Typeface.createFromFile reads from a file.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class TypefaceResourceTypeAdapter<T extends Typeface> implements ResourceTypeAdapter<Typeface> {

  private final Context context;

  public TypefaceResourceTypeAdapter(Context context) {
    this.context = context;
  }

  @Override
  public Typeface adapt(BufferedSource is) throws IOException {
    File cacheDirectory = new File(context.getCacheDir(), ".tabris");
    cacheDirectory.mkdirs();
    File temp = File.createTempFile("tabris-font", "file", cacheDirectory);
    try(BufferedSink os = Okio.buffer(Okio.sink(temp))) {
      os.writeAll(is);
      // Flushed first: writeAll leaves the last partial segment buffered in the sink.
      os.flush();
      return createFont(temp);
    } finally {
      // The temporary file is deleted whether or not font creation succeeds.
      temp.delete();
    }
  }

  Typeface createFont(File file) {
    return Typeface.createFromFile(file);
  }
}
