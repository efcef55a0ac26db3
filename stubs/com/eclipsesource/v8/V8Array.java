// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * A handle to a JS array. The typed getters behave as on V8Object, by index.
 */
public class V8Array extends V8Object {

  public V8Array(V8 v8) {
    this(v8, V8.call(cx -> cx.newArray(v8.global, 0)));
    v8.created(this);
  }

  V8Array(V8 v8, Object js) {
    super(v8, js);
  }

  Object element(int index) {
    return V8.call(cx -> ScriptableObject.getProperty(object(), index));
  }

  public int length() {
    return (int) ((NativeArray) object()).getLength();
  }

  public Object get(int index) {
    return v8.toJava(element(index));
  }

  public boolean getBoolean(int index) {
    return v8.bool(element(index));
  }

  public int getInteger(int index) {
    return v8.integer(element(index));
  }

  public double getDouble(int index) {
    return v8.number(element(index));
  }

  public String getString(int index) {
    return v8.string(element(index));
  }

  public V8Object getObject(int index) {
    return v8.object(element(index));
  }

  public V8Array getArray(int index) {
    return v8.array(element(index));
  }

  public String[] getStrings(int index, int length) {
    String[] strings = new String[length];
    for (int i = 0; i < length; i++) {
      strings[i] = getString(index + i);
    }
    return strings;
  }

  /** INTEGER only for integral numbers; see the V8Value constants. */
  public int getType(int index) {
    return V8.typeOf(element(index));
  }

  public V8Array push(boolean value) {
    return append(value);
  }

  public V8Array push(double value) {
    return append(value);
  }

  public V8Array push(String value) {
    return append(value);
  }

  public V8Array push(V8Value value) {
    return append(v8.toJs(value));
  }

  private V8Array append(Object value) {
    V8.call(cx -> {
      ScriptableObject.putProperty(object(), length(), value);
      return null;
    });
    return this;
  }

}
