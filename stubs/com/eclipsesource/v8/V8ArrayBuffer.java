// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

/**
 * A handle to a JS ArrayBuffer. A buffer made from a ByteBuffer holds a copy of its bytes
 * (all of them, up to capacity); reads see the JS bytes through a cursor of its own, like a
 * ByteBuffer's position and limit.
 */
public class V8ArrayBuffer extends V8Object {

  private int position;
  private int limit;

  public V8ArrayBuffer(V8 v8, ByteBuffer buffer) {
    this(v8, (Object) V8.call(cx -> cx.newObject(v8.global, "ArrayBuffer", new Object[] { buffer.capacity() })));
    // The bytes are copied, so later writes stay on one side; J2V8 shares the buffer's memory.
    ByteBuffer source = buffer.duplicate();
    source.clear();
    source.get(bytes());
    v8.created(this);
  }

  V8ArrayBuffer(V8 v8, Object js) {
    super(v8, js);
    limit = capacity();
  }

  private byte[] bytes() {
    return ((NativeArrayBuffer) js).getBuffer();
  }

  public int capacity() {
    return ((NativeArrayBuffer) js).getLength();
  }

  public void clear() {
    position = 0;
    limit = capacity();
  }

  public int remaining() {
    return limit - position;
  }

  public boolean hasRemaining() {
    return position < limit;
  }

  public byte get(int index) {
    return bytes()[index];
  }

  public byte get() {
    if (!hasRemaining()) {
      throw new BufferUnderflowException();
    }
    return bytes()[position++];
  }

  public void get(byte[] destination) {
    get(destination, 0, destination.length);
  }

  public void get(byte[] destination, int offset, int length) {
    if (length > remaining()) {
      throw new BufferUnderflowException();
    }
    System.arraycopy(bytes(), position, destination, offset, length);
    position += length;
  }

}
