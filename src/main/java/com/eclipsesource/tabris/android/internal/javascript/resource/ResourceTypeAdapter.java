/*
 * Converts a resource's byte stream into a value of type T.
 */
package com.eclipsesource.tabris.android.internal.javascript.resource;

import java.io.IOException;

import okio.BufferedSource;

public interface ResourceTypeAdapter<T> {

  T adapt(BufferedSource is) throws IOException;
}
