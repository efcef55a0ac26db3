// Stand-in for the JS engine binding over Rhino, with only the members this project calls (see V8.java).
package com.eclipsesource.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A handle to a JS object. The typed getters throw V8ResultUndefined for undefined;
 * getString, getObject and getArray return null for JS null.
 */
public class V8Object extends V8Value {

  public V8Object(V8 v8) {
    this(v8, V8.call(cx -> cx.newObject(v8.global)));
    v8.created(this);
  }

  V8Object(V8 v8, Object js) {
    super(v8, js);
  }

  /** The JS object; the undefined handle has none and reads as undefined. */
  Scriptable object() {
    // Only undefined is refused here, so in this stub a closed handle still reads and writes its
    // JS object, unlike J2V8, which throws IllegalStateException once a value is released; nor
    // does the stub check that the call comes from the thread holding the runtime's locker, as
    // J2V8 does.
    if (isUndefined()) {
      throw new V8ResultUndefined();
    }
    return (Scriptable) js;
  }

  Object property(String key) {
    return V8.call(cx -> ScriptableObject.getProperty(object(), key));
  }

  V8Object put(String key, Object value) {
    V8.call(cx -> {
      ScriptableObject.putProperty(object(), key, value);
      return null;
    });
    return this;
  }

  public V8Object add(String key, boolean value) {
    return put(key, value);
  }

  public V8Object add(String key, int value) {
    return put(key, (double) value);
  }

  public V8Object add(String key, double value) {
    return put(key, value);
  }

  public V8Object add(String key, String value) {
    return put(key, value);
  }

  public V8Object add(String key, V8Value value) {
    return put(key, v8.toJs(value));
  }

  public V8Object addUndefined(String key) {
    return put(key, Undefined.instance);
  }

  public boolean contains(String key) {
    return V8.call(cx -> ScriptableObject.hasProperty(object(), key));
  }

  public String[] getKeys() {
    Object[] ids = V8.call(cx -> object().getIds());
    String[] keys = new String[ids.length];
    for (int i = 0; i < ids.length; i++) {
      keys[i] = String.valueOf(ids[i]);
    }
    return keys;
  }

  public Object get(String key) {
    return v8.toJava(property(key));
  }

  public boolean getBoolean(String key) {
    return v8.bool(property(key));
  }

  public int getInteger(String key) {
    return v8.integer(property(key));
  }

  public double getDouble(String key) {
    return v8.number(property(key));
  }

  public String getString(String key) {
    return v8.string(property(key));
  }

  public V8Object getObject(String key) {
    return v8.object(property(key));
  }

  public V8Array getArray(String key) {
    return v8.array(property(key));
  }

  public V8Object setPrototype(V8Object prototype) {
    object().setPrototype(prototype.object());
    return this;
  }

  public V8Object registerJavaMethod(JavaCallback callback, String jsFunctionName) {
    return put(jsFunctionName, v8.callbackFunction(callback));
  }

  public V8Object registerJavaMethod(JavaVoidCallback callback, String jsFunctionName) {
    return put(jsFunctionName, v8.callbackFunction((receiver, parameters) -> {
      callback.invoke(receiver, parameters);
      return v8.undefined;
    }));
  }

  /**
   * Binds the public method of target with exactly these parameter types. String parameters get
   * the JS argument as text (null and undefined as null), others get it as a handle.
   */
  public V8Object registerJavaMethod(Object target, String javaMethodName, String jsFunctionName,
                                     Class<?>[] parameterTypes) {
    Method method;
    try {
      method = target.getClass().getMethod(javaMethodName, parameterTypes);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException(e);
    }
    return put(jsFunctionName, v8.function((self, args) -> {
      Object[] values = new Object[parameterTypes.length];
      for (int i = 0; i < values.length; i++) {
        Object arg = i < args.length ? args[i] : Undefined.instance;
        if (parameterTypes[i] != String.class) {
          values[i] = v8.toJava(arg);
        } else if (arg != null && !Undefined.isUndefined(arg)) {
          values[i] = Context.toString(arg);
        }
      }
      try {
        Object result = method.invoke(target, values);
        return method.getReturnType() == void.class ? Undefined.instance : v8.toJs(result);
      } catch (InvocationTargetException e) {
        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      }
    }));
  }

  public Object executeFunction(String name, V8Array parameters) {
    return v8.toJava(callMethod(name, v8.arguments(parameters)));
  }

  public void executeVoidFunction(String name, V8Array parameters) {
    callMethod(name, v8.arguments(parameters));
  }

  public Object executeJSFunction(String name, Object... parameters) {
    Object[] args = new Object[parameters.length];
    for (int i = 0; i < args.length; i++) {
      args[i] = v8.toJs(parameters[i]);
    }
    return v8.toJava(callMethod(name, args));
  }

  private Object callMethod(String name, Object[] args) {
    return V8.script(cx -> ScriptableObject.callMethod(cx, object(), name, args));
  }

}
