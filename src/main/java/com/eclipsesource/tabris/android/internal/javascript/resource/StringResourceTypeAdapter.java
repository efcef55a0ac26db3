/*
 * Decodes the whole resource as UTF-8 text, reading the source to its end.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource;

import java.io.IOException;

import okio.BufferedSource;

public class StringResourceTypeAdapter<T extends String> implements ResourceTypeAdapter<String> {

  @Override
  public String adapt(BufferedSource is) throws IOException {
    return is.readUtf8();
  }
}
