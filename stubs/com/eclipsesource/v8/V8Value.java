// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import java.io.Closeable;

import org.mozilla.javascript.Undefined;

/**
 * A handle to a JS value. close() tells the reference handlers before the handle counts as
 * released; closing again does nothing.
 */
public abstract class V8Value implements Closeable {

  public static final int NULL = 0;
  public static final int INTEGER = 1;
  public static final int DOUBLE = 2;
  public static final int BOOLEAN = 3;
  public static final int STRING = 4;
  public static final int V8_ARRAY = 5;
  public static final int V8_OBJECT = 6;
  public static final int V8_FUNCTION = 7;
  public static final int V8_TYPED_ARRAY = 8;
  public static final int INT_8_ARRAY = 9;
  public static final int V8_ARRAY_BUFFER = 10;
  public static final int UNSIGNED_INT_8_ARRAY = 11;
  public static final int UNSIGNED_INT_8_CLAMPED_ARRAY = 12;
  public static final int INT_16_ARRAY = 13;
  public static final int UNSIGNED_INT_16_ARRAY = 14;
  public static final int INT_32_ARRAY = INTEGER;
  public static final int UNSIGNED_INT_32_ARRAY = 15;
  public static final int FLOAT_32_ARRAY = 16;
  public static final int FLOAT_64_ARRAY = DOUBLE;
  public static final int UNDEFINED = 99;

  V8 v8;
  Object js;
  boolean released;

  V8Value(V8 v8, Object js) {
    this.v8 = v8;
    this.js = js;
  }

  public boolean isUndefined() {
    return js == Undefined.instance;
  }

  public boolean isReleased() {
    return released;
  }

  @Override
  public void close() {
    if (released || isUndefined()) {
      return;
    }
    v8.disposed(this);
    released = true;
  }

}
