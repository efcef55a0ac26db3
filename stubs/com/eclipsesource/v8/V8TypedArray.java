// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

/**
 * A handle to a JS typed array. type is one of the V8Value typed-array constants, size the
 * number of elements.
 */
public class V8TypedArray extends V8Array {

  public V8TypedArray(V8 v8, V8ArrayBuffer buffer, int type, int offset, int size) {
    this(v8, V8.call(cx -> cx.newObject(v8.global, constructorName(type), new Object[] { buffer.js, offset, size })));
    v8.created(this);
  }

  V8TypedArray(V8 v8, Object js) {
    super(v8, js);
  }

  private static String constructorName(int type) {
    switch (type) {
      case INT_8_ARRAY: return "Int8Array";
      case UNSIGNED_INT_8_ARRAY: return "Uint8Array";
      case UNSIGNED_INT_8_CLAMPED_ARRAY: return "Uint8ClampedArray";
      case INT_16_ARRAY: return "Int16Array";
      case UNSIGNED_INT_16_ARRAY: return "Uint16Array";
      case INT_32_ARRAY: return "Int32Array";
      case UNSIGNED_INT_32_ARRAY: return "Uint32Array";
      case FLOAT_32_ARRAY: return "Float32Array";
      case FLOAT_64_ARRAY: return "Float64Array";
      default: throw new IllegalArgumentException("Unsupported typed array type: " + type);
    }
  }

  @Override
  public int length() {
    return ((NativeTypedArrayView<?>) js).getArrayLength();
  }

  /** A new handle to the whole ArrayBuffer behind this view. */
  public V8ArrayBuffer getBuffer() {
    return (V8ArrayBuffer) v8.toJava(((NativeTypedArrayView<?>) js).getBuffer());
  }

}
